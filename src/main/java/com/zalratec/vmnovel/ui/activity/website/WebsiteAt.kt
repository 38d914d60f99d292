/*
 * Opens a page by url under the title passed in the intent. start() writes both extras and
 * launches through PlainAt, and subclasses override initDatas to load other content into the same
 * JavaScript-enabled web view.
 */
package com.zalratec.vmnovel.ui.activity.website

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalratec.vmnovel.ui.activity.main.PlainAt

/** Shows the page at the url under the given title. */
open class WebsiteAt : PlainAt() {
    override val pageTitle: String? get() = intent.getStringExtra("title")

    @SuppressLint("SetJavaScriptEnabled")
    fun addWebView() = WebView(this).also {
        it.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link taps inside this web view instead of handing them to
        // another app.
        it.webViewClient = WebViewClient()
        content.addView(it)
    }

    override fun initDatas() {
        addWebView().loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        fun start(context: Context, url: String, title: String) = PlainAt.launchAt(
            context, Intent(context, WebsiteAt::class.java).putExtra("url", url).putExtra("title", title)
        )
    }
}
