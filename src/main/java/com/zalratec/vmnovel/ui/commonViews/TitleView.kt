/*
 * Builds a title bar in code as a FrameLayout with four children: a back icon at the start, a
 * centered title, an end-aligned text action and a bottom divider. The title and right text come
 * from the TitleView layout attributes and can be replaced from code. Click handling exists only
 * when a page passes listeners.
 */
package com.zalratec.vmnovel.ui.commonViews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.zalratec.vmnovel.R

/** Page title bar: back icon on the left, title in the middle, optional text action on the right. */
class TitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Pixels per dp, used for every padding and the divider height; e.g. 12 * 2.75 = 33px.
     */
    private val dp = resources.displayMetrics.density
    private val left = ImageView(context).apply {
        setImageResource(R.drawable.ic_login_back)
        setPadding((12 * dp).toInt(), 0, (12 * dp).toInt(), 0)
    }
    private val titleTv = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        setTextColor(ContextCompat.getColor(context, R.color.common_h0))
    }
    private val right = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(ContextCompat.getColor(context, R.color.common_h0))
        setPadding((12 * dp).toInt(), 0, (12 * dp).toInt(), 0)
        gravity = Gravity.CENTER
        // Hidden until setRightContent receives non-empty text.
        visibility = View.GONE
    }
    private val line = View(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.common_line))
        // Hidden unless setShowLine(true) is called.
        visibility = View.GONE
    }

    init {
        addView(left, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        // Centered over the whole bar rather than between the side views, so a long title can run
        // under them.
        addView(titleTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(right, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
        // Divider height is 1dp but never below 1px; at density 0.75 the toInt gives 0, which is
        // raised to 1.
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, dp.toInt().coerceAtLeast(1), Gravity.BOTTOM))
        // pages that never set their title or right text in code give them in the layout
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        titleTv.text = a.getString(R.styleable.TitleView_titleText)
        // Going through setRightContent applies the same hide rule when the attribute is missing.
        setRightContent(a.getString(R.styleable.TitleView_rightText))
        a.recycle()
    }

    var title: String?
        get() = titleTv.text?.toString()
        /**
         * The JvmName keeps this setter from clashing with setTitle(String?) below, which has the
         * same JVM signature.
         */
        @JvmName("setTitleText") set(value) {
            titleTv.text = value
        }

    // callers write both `title = x` and `setTitle(x)`
    fun setTitle(value: String?) {
        title = value
    }

    fun setLeftSrc(@DrawableRes res: Int) = left.setImageResource(res)

    fun setShowLine(show: Boolean) {
        line.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setRightContent(text: String?) {
        right.text = text
        right.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setOnClickLeftListener(listener: OnClickListener) = left.setOnClickListener(listener)

    fun setOnClickRightListener(listener: OnClickListener) = right.setOnClickListener(listener)
}
