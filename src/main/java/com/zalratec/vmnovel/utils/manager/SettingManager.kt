/*
 * Saves a book's reading position as a comma-joined string in preferences and parses it back into
 * three ints.
 */
package com.zalratec.vmnovel.utils.manager

import com.blankj.utilcode.util.SPUtils

/**
 * 阅读进度：SP "readProgress_<bookId>" = "章节,页,位置"
 */
class SettingManager private constructor() {

    fun saveReadProgress(bookId: Int, chapter: Int, page: Int, position: Int) {
        SPUtils.getInstance().put("readProgress_$bookId", "$chapter,$page,$position")
    }

    /** [0] = chapter (1-based; noneChapter, default 1, when nothing is saved), [1] = page, [2] = position */
    fun getReadProgress(bookId: Int, noneChapter: Int = 1): IntArray {
        // The default has the same shape as a saved value, so both parse the same way; e.g. no
        // entry with noneChapter 3 gives [3, 0, 0].
        val saved = SPUtils.getInstance().getString("readProgress_$bookId", "$noneChapter,0,0")
        // A stored value that is not made of comma-separated integers makes toInt throw.
        return saved.split(",").map { it.toInt() }.toIntArray()
    }

    companion object {
        private val instance = SettingManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
