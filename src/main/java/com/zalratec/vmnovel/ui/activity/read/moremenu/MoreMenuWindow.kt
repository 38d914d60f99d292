/*
 * Builds the more menu's popup in code: one white text row per entry, each bound to the matching
 * Listener method, stacked in a vertical layout that sizes the window by wrap content.
 */
package com.zalratec.vmnovel.ui.activity.read.moremenu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * 阅读页右上角“更多”弹出菜单：书籍详情、反馈、分享、书签。
 */
class MoreMenuWindow(context: Context, listener: Listener) : PopupWindow(context) {

    interface Listener {
        fun onBookIntro()
        fun onFeedBack()
        fun onShareListener()
        fun onShuqianListener()
    }

    init {
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // List order is display order; a new entry here also needs a matching Listener method.
        listOf<Pair<String, () -> Unit>>(
            "书籍详情" to listener::onBookIntro,
            "反馈" to listener::onFeedBack,
            "分享" to listener::onShareListener,
            "添加书签" to listener::onShuqianListener
        ).forEach { (title, action) ->
            root.addView(TextView(context).apply {
                text = title
                setTextColor(Color.WHITE)
                setPadding(pad * 2, pad, pad * 2, pad)
                setOnClickListener { action() }
            })
        }
        contentView = root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(0xE6333333.toInt()))
        isOutsideTouchable = true
        // Focusable lets the back key close the popup, and with outside touch enabled a tap
        // outside closes it too.
        isFocusable = true
    }
}
