/* Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): what a rewarded ad grants. */
package com.google.android.gms.ads.rewarded;

public class RewardItem {}
