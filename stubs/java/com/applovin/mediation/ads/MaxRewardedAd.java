/* Stand-in for the AppLovin MAX SDK (ad service, not rebuilt): a rewarded ad; loadAd answers on the main looper, showAd calls displayed, rewarded and hidden in that order. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    /** Test hook: the next loadAd fails. */
    public static boolean failNextLoad = false;
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) { this.adUnitId = adUnitId; }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) { return new MaxRewardedAd(adUnitId); }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

    public void loadAd() {
        final boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) listener.onAdLoadFailed(adUnitId, new MaxError() {});
            else listener.onAdLoaded(loaded = new MaxAd() {});
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        if (ad == null) { listener.onAdDisplayFailed(null, new MaxError() {}); return; }
        listener.onAdDisplayed(ad);
        listener.onUserRewarded(ad, new MaxReward() {});
        listener.onAdHidden(ad);
    }
}
