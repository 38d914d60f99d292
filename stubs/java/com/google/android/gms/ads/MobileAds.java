/* Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): SDK entry point and the test hook for failing loads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Test hook: the next load of any ad fails. */
    public static boolean failNextLoad = false;
    /** Set by initialize(). */
    public static boolean initialized = false;

    public static void initialize(Context context) { initialized = true; }

    /** Posts a load result on the main looper: ok.run() normally, fail.run() once after failNextLoad. */
    public static void finishLoad(Runnable ok, Runnable fail) {
        final boolean failed = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(failed ? fail : ok);
    }

    public static LoadAdError noFill() { return new LoadAdError("No fill."); }
}
