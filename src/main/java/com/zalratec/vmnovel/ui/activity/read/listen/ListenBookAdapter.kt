/*
 * Row color is chosen in a fixed order: current chapter first, then a chapter file found on disk,
 * then the rest. setData replaces the book id, current chapter and list together, while
 * updateCurrent and its alias setCurrentChapter only move the highlight. Every change redraws the
 * whole list, and the file check runs again on each bind.
 */
package com.zalratec.vmnovel.ui.activity.read.listen

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalratec.vmnovel.data.entity.Chapter
import com.zalratec.vmnovel.utils.FileUtils
import java.io.File

/**
 * 章节名列表，高亮当前章节（1-based）；已缓存的章节字色更深。onPick 收到被点的章节号。
 */
class ListenBookAdapter(private val context: Context, private val onPick: ((Int) -> Unit)? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var bookId = 0
    /**
     * Compared against position + 1; e.g. current 3 highlights the row at position 2.
     */
    private var current = 1
    private var chapters: List<Chapter> = emptyList()

    fun setData(bookId: Int, currentChapter: Int, chapters: List<Chapter>) {
        this.bookId = bookId
        this.current = currentChapter
        this.chapters = chapters
        notifyDataSetChanged()
    }

    fun updateCurrent(chapter: Int) {
        current = chapter
        notifyDataSetChanged()
    }

    fun setCurrentChapter(chapter: Int) = updateCurrent(chapter)

    override fun getItemCount(): Int = chapters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val tv = TextView(context).apply {
            setPadding(pad, pad, pad, pad)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(tv) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chapter = chapters[position]
        val tv = holder.itemView as TextView
        tv.text = chapter.chapter_name
        tv.setTextColor(
            when {
                // This test comes first, so the current chapter keeps its color even when its file
                // exists.
                position + 1 == current -> Color.parseColor("#FF6B4E")
                // Uses the same path FileUtils builds for this book id and the chapter's _id, so a
                // file saved anywhere else is not seen.
                File(FileUtils.getChapterPath(bookId, chapter._id)).exists() -> Color.parseColor("#333333")
                else -> Color.parseColor("#999999")
            }
        )
        // A tap does nothing when no onPick was given.
        tv.setOnClickListener { onPick?.invoke(position + 1) }
    }
}
