/*
 * Records which books of a list have been seen. When a scroll comes to rest, the visible position
 * range is read, and each book in that range that is not yet in the caller's map is logged as a
 * SHOW under the tag. The caller owns the book list and the logged map, so a book counts once for
 * as long as that map lives.
 */
package com.zalratec.vmnovel.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratec.vmnovel.data.entity.Books

/** Logs each book of a list once when it has been on screen (exposure), under a source tag. */
object LogScrollUtils {
    @JvmStatic
    fun scrollListener(rv: RecyclerView, books: ArrayList<Books.Book>, logged: HashMap<Int, Int>, tag: String) {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val lm = recyclerView.layoutManager
                // Only the idle state counts, so items passed during a fling are not logged;
                // layout managers that are not linear are ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lm is LinearLayoutManager) {
                    uploadLog(visibleRange(lm), books, logged, tag)
                }
            }
        })
    }

    /** First and last visible positions, or null when nothing is shown. */
    @JvmStatic
    fun visibleRange(lm: LinearLayoutManager): IntArray? {
        val first = lm.findFirstVisibleItemPosition()
        return if (first < 0) null else intArrayOf(first, lm.findLastVisibleItemPosition())
    }

    @JvmStatic
    fun uploadLog(range: IntArray?, books: ArrayList<Books.Book>, logged: HashMap<Int, Int>, tag: String) {
        if (range == null) return
        for (i in range[0]..range[1]) {
            // getOrNull skips positions past the end of the list, e.g. an extra row at index
            // books.size.
            val book = books.getOrNull(i) ?: continue
            // The key is book_id, not the position; the stored value is the position where the
            // book was first seen.
            if (logged.containsKey(book.book_id)) continue
            logged[book.book_id] = i
            LogUpUtils.collectBookAction(LogType.SHOW, tag, "${book.book_id}")
        }
    }
}
