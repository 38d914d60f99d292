/* Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): a banner view; loadAd answers its AdListener on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) { super(context); }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public AdSize getAdSize() { return adSize; }
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        MobileAds.finishLoad(() -> { if (adListener != null && !destroyed) adListener.onAdLoaded(); },
                () -> { if (adListener != null && !destroyed) adListener.onAdFailedToLoad(MobileAds.noFill()); });
    }

    public void destroy() { destroyed = true; removeAllViews(); }
}
