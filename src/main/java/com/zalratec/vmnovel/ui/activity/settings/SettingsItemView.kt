package com.zalratec.vmnovel.ui.activity.settings

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zalratec.vmnovel.R

/** A settings row: title on the left, [desc] on the right. */
class SettingsItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val descView = TextView(context).apply { gravity = Gravity.END }
    var desc: String?
        get() = descView.text?.toString()
        set(value) { descView.text = value }

    init {
        gravity = Gravity.CENTER_VERTICAL
        val pad = (14 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        isClickable = true
        val a = context.obtainStyledAttributes(attrs, R.styleable.HomeItemView)
        titleView.text = a.getString(R.styleable.HomeItemView_homeItemTitle)
        a.recycle()
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(descView)
    }
}
