package com.zalratec.vmnovel.ui.activity.main.mine

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zalratec.vmnovel.R

/** A row of the Mine page: title on the left, description on the right. */
open class MineItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleView = TextView(context)
    val descView = TextView(context).apply { gravity = Gravity.END }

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

    fun setDesc(desc: String?) {
        descView.text = desc
    }
}
