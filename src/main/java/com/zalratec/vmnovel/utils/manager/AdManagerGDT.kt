package com.zalratec.vmnovel.utils.manager

import android.app.Activity
import android.content.Context
import android.view.View
import com.zalratec.vmnovel.utils.FunUtils

/** GDT (merchant "3") feed ads. No GDT SDK is on the classpath, so only the requests per position are kept. */
object AdManagerGDT {
    val feedRequests = HashMap<String, Int>()

    fun preloadFeed(context: Activity, adPosition: String) {
        if (!FunUtils.isAdMerchantExist(adPosition, "3")) return
        feedRequests[adPosition] = (feedRequests[adPosition] ?: 0) + 1
    }

    fun getReadFeedAdView(context: Context, adPosition: String): View? {
        preloadFeed(context as Activity, adPosition)
        return null
    }

    fun hasFeedViewAd(adPosition: String): Boolean = false
}
