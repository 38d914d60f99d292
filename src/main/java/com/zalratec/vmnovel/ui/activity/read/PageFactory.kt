package com.zalratec.vmnovel.ui.activity.read

import android.text.StaticLayout
import android.widget.TextView
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.Bookmark
import com.zalratec.vmnovel.utils.FunUtils

/**
 * 把一章文字按能放下的行数切成页。页类型：0 正文，1 购买页，3/7/10 信息流广告页（按广告位的 sdk）。
 */
class PageFactory(private val bookId: Int) {

    class Page(val text: String, val type: Int, val adPos: String = "")

    var chapter = 0
    var title = ""
    var content: String? = null
    var pages: List<Page> = emptyList()
    var index = 0

    val current: Page? get() = pages.getOrNull(index)

    /** content null = the chapter must be bought first. */
    fun setChapter(chapter: Int, title: String, content: String?, tv: TextView) {
        this.chapter = chapter
        this.title = title
        this.content = content
        paginate(tv)
    }

    fun paginate(tv: TextView) {
        val text = content
        if (text == null) {
            pages = listOf(Page("$title\n\n本章为付费章节，购买后即可阅读", 1))
            return
        }
        val full = "$title\n\n$text"
        val w = tv.width - tv.paddingLeft - tv.paddingRight
        val h = tv.height - tv.paddingTop - tv.paddingBottom
        val list = ArrayList<Page>()
        if (w <= 0 || h <= 0) {
            list.add(Page(full, 0))
        } else {
            val layout = StaticLayout.Builder.obtain(full, 0, full.length, tv.paint, w)
                .setLineSpacing(tv.lineSpacingExtra, tv.lineSpacingMultiplier).build()
            val perPage = maxOf(1, h / tv.lineHeight)
            var line = 0
            while (line < layout.lineCount) {
                val end = minOf(line + perPage, layout.lineCount)
                list.add(Page(full.substring(layout.getLineStart(line), layout.getLineEnd(end - 1)), 0))
                if (list.size % 6 == 5 && end < layout.lineCount && FunUtils.isAdPosExist(AdPostion.READ_CHAPTER_CENTER)) list.add(adPage(AdPostion.READ_CHAPTER_CENTER))
                line = end
            }
        }
        if (FunUtils.isAdPosExist(AdPostion.READ_CHAPTER_END)) list.add(adPage(AdPostion.READ_CHAPTER_END))
        pages = list
    }

    private fun adPage(pos: String) = Page("", when (FunUtils.getAdBean(pos)?.sdk_id) {
        10 -> 7
        8 -> 10
        else -> 3
    }, pos)

    fun createBookmark(): Bookmark? {
        val page = current ?: return null
        return Bookmark(bookId, chapter, index, page.text.take(30).trim(), System.currentTimeMillis())
    }
}
