package com.zalratec.vmnovel.utils.manager

import android.app.Activity
import android.content.Context
import android.view.View
import com.zalratec.vmnovel.utils.FunUtils

/** TD (merchant "10") feed and video ads. No TD SDK is on the classpath, so only the requests per position are kept. */
object AdManagerTD {
    val feedRequests = HashMap<String, Int>()

    fun preloadFeed(context: Activity, adPosition: String) {
        if (!FunUtils.isAdMerchantExist(adPosition, "10")) return
        feedRequests[adPosition] = (feedRequests[adPosition] ?: 0) + 1
    }

    fun getReadFeedAdView(context: Context, adPosition: String): View? {
        preloadFeed(context as Activity, adPosition)
        return null
    }

    fun hasFeedViewAd(adPosition: String): Boolean = false

    fun isValidFaid(adPosition: String): Boolean = FunUtils.isAdMerchantExist(adPosition, "10")
}
