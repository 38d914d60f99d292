/*
 * Application object holding process-wide state: the start-up payload, coin count, ad-free end
 * time, the shelf list and the current page name. onCreate sets the static instance, so
 * getInstance returns null until then. Every report method ends in logEvent, which only writes a
 * Logcat info line tagged with the current page.
 */
package com.zalratec.vmnovel;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.zalratec.vmnovel.data.entity.Books;
import com.zalratec.vmnovel.data.entity.SysInitBean;
import com.zalratec.vmnovel.utils.manager.AdManagerADMOB;

import java.util.ArrayList;
import java.util.List;

/** The application: start-up data from the server, the user's coins, ad-free time and shelf. */
public class XsApp extends Application {
    private static final String TAG = "XsApp";
    private static XsApp instance;
    public static boolean isVip;
    public boolean isForeground;
    private SysInitBean sysInitBean;
    private int coinCount;
    /** End of the ad-free time, epoch seconds. */
    private long freeExpire;
    private final List<Books.Book> shuJiaList = new ArrayList<>();
    private String pageName;

    public static XsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        // Ad setup runs once per process here, after Utils is initialised.
        AdManagerADMOB.INSTANCE.init();
    }

    public SysInitBean getSysInitBean() {
        return sysInitBean;
    }

    public void setSysInitBean(SysInitBean sysInitBean) {
        this.sysInitBean = sysInitBean;
    }

    public void setUserCoin(int coin) {
        coinCount = coin;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setFreeExpire(long expire) {
        freeExpire = expire;
    }

    public long getAdFreeExpireTime() {
        return freeExpire;
    }

    /**
     * Same value as getAdFreeExpireTime; both read freeExpire.
     */
    public long getFreeTime() {
        return freeExpire;
    }

    /**
     * Returns the live list, not a copy: callers' changes alter the shared shelf, and contains or
     * remove match books by book_id through Book.equals.
     */
    public List<Books.Book> getShuJiaList() {
        return shuJiaList;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public void logEvent(String event, String label) {
        Log.i(TAG, "event " + event + ": " + label + " @" + pageName);
    }

    public void reportEvent(String event, String value) {
        logEvent(event, value);
    }

    public void reportPage(String page) {
        logEvent("page", page);
    }

    /**
     * The label joins both parts with a dash, so ad reward with tag 7 gives reward-7.
     */
    public void reportAdFailure(String ad, String tagId) {
        logEvent("ad_failure", ad + "-" + tagId);
    }

    /** The MTA_CHANNEL meta-data of the manifest; "guan" (official) when there is none. */
    public String getChannelName() {
        // A missing meta-data bundle, a missing key and a lookup failure all fall back to guan.
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String channel = meta == null ? null : meta.getString("MTA_CHANNEL");
            return channel == null ? "guan" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "guan";
        }
    }
}
