package com.zalratec.vmnovel.ui.activity.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.zalratec.vmnovel.BaseActivity
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.ui.commonViews.TitleView

/** A screen that only opens and shows its title (layout at_plain). */
abstract class PlainAt : BaseActivity() {
    abstract val pageTitle: String?
    val content: FrameLayout get() = findViewById(R.id.plainContent)
    val text: TextView get() = findViewById(R.id.plainText)

    override fun getLayoutId() = R.layout.at_plain
    override fun getPageName() = pageTitle ?: ""
    override fun configViews() {
        findViewById<TitleView>(R.id.plainTitle).apply {
            title = pageTitle
            setOnClickLeftListener { finish() }
        }
        text.text = pageTitle
    }

    override fun initDatas() {}

    companion object {
        /** A start from a non-Activity context (e.g. the Application) needs a new task. */
        fun launchAt(context: Context, intent: Intent) {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
