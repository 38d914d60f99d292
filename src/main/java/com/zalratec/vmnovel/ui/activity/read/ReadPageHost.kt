package com.zalratec.vmnovel.ui.activity.read

import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.Chapter
import com.zalratec.vmnovel.ui.activity.read.listen.ListenBookAdapter

/**
 * 阅读页菜单与目录：书名、章节进度（页面控制器），以及目录对话框（点章节 -> ChapterJumpAction）。
 */
class ReadPageHost(private val readAt: ReadAt) {

    private val catalogDialog = Dialog(readAt)
    private val catalog = ListenBookAdapter(readAt) { ChapterJumpAction(readAt).invoke(catalogDialog, it) }
    private val rvCatalog = RecyclerView(readAt).apply {
        layoutManager = LinearLayoutManager(readAt)
        adapter = catalog
    }

    init {
        catalogDialog.setContentView(rvCatalog)
    }

    fun setChapters(chapters: List<Chapter>) = catalog.setData(readAt.book.book_id, readAt.currentChapter, chapters)

    fun catalogAdapter(): ListenBookAdapter = catalog

    fun scrollToChapter(chapter: Int) = rvCatalog.scrollToPosition((chapter - 1).coerceAtLeast(0))

    fun selectChapter(chapter: Int) {
        catalog.setCurrentChapter(chapter)
        scrollToChapter(chapter)
    }

    fun showBookName(name: String?) {
        readAt.findViewById<TextView>(R.id.tvBookName).text = name
    }

    fun updateChapter(chapter: Int) {
        readAt.findViewById<TextView>(R.id.tvChapterProgress).text = "$chapter/${readAt.chapterList.size}"
    }

    fun showCatalog(show: Boolean) {
        if (show) {
            catalogDialog.show()
            catalogDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, readAt.resources.displayMetrics.heightPixels * 4 / 5)
        } else {
            catalogDialog.dismiss()
        }
    }
}
