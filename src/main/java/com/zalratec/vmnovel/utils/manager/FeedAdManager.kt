package com.zalratec.vmnovel.utils.manager

import android.app.Activity
import android.content.Context
import android.view.View
import com.zalratec.vmnovel.utils.FunUtils

/** Feed ads of a merchant whose SDK is not on the classpath: only the requests per position are kept. */
open class FeedAdManager(private val merchant: String) {
    val feedRequests = HashMap<String, Int>()

    fun preloadFeed(context: Activity, adPosition: String) {
        if (!FunUtils.isAdMerchantExist(adPosition, merchant)) return
        feedRequests[adPosition] = (feedRequests[adPosition] ?: 0) + 1
    }

    fun getReadFeedAdView(context: Context, adPosition: String): View? {
        preloadFeed(context as Activity, adPosition)
        return null
    }

    fun hasFeedViewAd(adPosition: String): Boolean = false
}
