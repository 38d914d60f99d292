/*
 * Applies a loaded Typeface to the tvFontSet view and relabels the view through
 * FontManager.getName. The label is therefore drawn in the font it names.
 */
package com.zalratec.vmnovel.ui.activity.read

import android.graphics.Typeface
import android.widget.TextView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.utils.manager.FontManager

/**
 * 字体加载完成回调：把按钮字体设为返回的 typeface，再把按钮文字更新为字体名 + ">"。
 */
class FontSetCallback(
    private val readAt: ReadAt,
    private val font: String
) : (Typeface) -> Unit {
    override fun invoke(typeface: Typeface) {
        readAt.findViewById<TextView>(R.id.tvFontSet).typeface = typeface
        readAt.findViewById<TextView>(R.id.tvFontSet).text = FontManager.getName(font) + ">"
    }
}
