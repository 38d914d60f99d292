/* Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): banner and native ad events. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdLoaded() {}
    public void onAdClicked() {}
    public void onAdOpened() {}
}
