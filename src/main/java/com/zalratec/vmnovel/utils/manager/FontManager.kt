/*
 * Maps the saved reading-font key to a system Typeface and a display name. setFont stores the key
 * in preferences before it hands the Typeface to the callback.
 */
package com.zalratec.vmnovel.utils.manager

import android.graphics.Typeface
import com.blankj.utilcode.util.SPUtils

/**
 * 阅读字体（系统字体）。当前字体存在 SP "readFont"。
 */
object FontManager {
    val fonts = linkedMapOf(
        "default" to "默认字体",
        "serif" to "衬线字体",
        "monospace" to "等宽字体"
    )

    /**
     * An unknown key gets the name of "default", just as getTypeface falls back to
     * Typeface.DEFAULT.
     */
    fun getName(font: String): String = fonts[font] ?: fonts.getValue("default")

    fun getFont(): String = SPUtils.getInstance().getString("readFont", "default")

    fun getTypeface(font: String = getFont()): Typeface = when (font) {
        "serif" -> Typeface.SERIF
        "monospace" -> Typeface.MONOSPACE
        else -> Typeface.DEFAULT
    }

    fun setFont(font: String, callback: (Typeface) -> Unit) {
        SPUtils.getInstance().put("readFont", font)
        callback(getTypeface(font))
    }
}
