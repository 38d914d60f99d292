/* Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): what a rewarded ad grants. */
package com.applovin.mediation;

public interface MaxReward {}
