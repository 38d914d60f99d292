/*
 * Reuses WebsiteAt's web view but loads the html extra as data instead of a url; a missing extra
 * loads an empty page.
 */
package com.zalratec.vmnovel.ui.activity.website

import android.content.Context
import android.content.Intent
import com.zalratec.vmnovel.ui.activity.main.PlainAt

/** Shows the html page the payment request returned. */
class PayWebsiteAt : WebsiteAt() {
    override val pageTitle: String get() = "支付"

    override fun initDatas() {
        // With a null base url, relative links in the html have no origin to resolve against.
        addWebView().loadDataWithBaseURL(null, intent.getStringExtra("html") ?: "", "text/html", "utf-8", null)
    }

    companion object {
        fun start(context: Context, html: String) =
            PlainAt.launchAt(context, Intent(context, PayWebsiteAt::class.java).putExtra("html", html))
    }
}
