package com.zalratec.vmnovel.ui.activity.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalratec.vmnovel.R

/** A bottom tab: icon over title, with a red dot for news. */
class TabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val icon = ImageView(context)
    private val title = TextView(context).apply { gravity = Gravity.CENTER; textSize = 11f }
    private val flag = View(context).apply { setBackgroundResource(R.drawable.home_tab_flag); visibility = GONE }
    private var iconRes = 0
    private var iconCheckedRes = 0
    var tabTitle: String? = null
        private set

    init {
        val dp = resources.displayMetrics.density
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(icon, LinearLayout.LayoutParams((24 * dp).toInt(), (24 * dp).toInt()))
            addView(title)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(flag, LayoutParams((8 * dp).toInt(), (8 * dp).toInt(), Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
            leftMargin = (14 * dp).toInt(); topMargin = (4 * dp).toInt()
        })
        setTabSelected(false)
    }

    fun setTab(title: String, icon: Int, iconChecked: Int) {
        iconRes = icon
        iconCheckedRes = iconChecked
        setTab(title)
    }

    fun setTab(title: String) {
        tabTitle = title
        this.title.text = title
        icon.visibility = if (iconRes == 0) GONE else VISIBLE
        setTabSelected(isSelected)
    }

    fun setTabSelected(selected: Boolean) {
        isSelected = selected
        if (iconRes != 0) icon.setImageResource(if (selected) iconCheckedRes else iconRes)
        title.setTextColor(ContextCompat.getColor(context, if (selected) R.color.home_tab_text_checked else R.color.home_tab_text))
    }

    fun setFlag(show: Boolean) {
        flag.visibility = if (show) VISIBLE else GONE
    }
}
