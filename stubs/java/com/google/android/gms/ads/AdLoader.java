/* Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): loads native ads; each loaded ad goes to the forNativeAd listener on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder b) { nativeListener = b.nativeListener; adListener = b.adListener; }

    public void loadAd(AdRequest request) {
        MobileAds.finishLoad(() -> { if (nativeListener != null) nativeListener.onNativeAdLoaded(new NativeAd()); },
                () -> { if (adListener != null) adListener.onAdFailedToLoad(MobileAds.noFill()); });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {}
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) { nativeListener = l; return this; }
        public Builder withAdListener(AdListener l) { adListener = l; return this; }
        public AdLoader build() { return new AdLoader(this); }
    }
}
