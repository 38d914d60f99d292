/*
 * Lists the shelf books that have a cache above zero bytes, showing each with its cover, name and
 * formatted size, and lets the user delete one cache, delete all caches, or open a book in the
 * reader. configViews sets up the title bar, the adapter and the refresh listeners. initDatas then
 * scans the shelf list held by XsApp, asks FileUtils for each book's cache size and fills
 * bookCacheData. cacheAdp is lateinit and only assigned in configViews, so configViews must run
 * before initDatas or any click handler.
 */
package com.zalratec.vmnovel.ui.activity.bookcache

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.BaseActivity
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.ui.activity.read.ReadAt
import com.zalratec.vmnovel.utils.FileUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.LogUpUtils
import com.zalratec.vmnovel.utils.imgloader.ImgLoader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.at_history.*

class BookCacheManageAt : BaseActivity() {

    companion object Factory {
        /**
         * Starts the screen with a plain Intent and no extras, from any Context.
         */
        fun invoke(context: Context) {
            context.startActivity(Intent(context, BookCacheManageAt::class.java))
        }
    }

    private lateinit var cacheAdp: CacheAdp
    // Holds the shelf's own Book instances, so the cacheSize set in initDatas is written onto the
    // shelf entries themselves.
    var bookCacheData: MutableList<Books.Book> = ArrayList()

    private fun finishActivity() {
        finish()
    }

    private fun clearAllCache() {
        // On an empty list nothing happens: no files are deleted and no event is logged.
        bookCacheData.size.takeIf { it > 0 }?.let {
            bookCacheData.clear()
            cacheAdp.replaceData(bookCacheData)
            FileUtils.delAllBookCache()
            XsApp.getInstance().logEvent(AppConstants.EVENT_CACHE_DELETE, "删除全部缓存")
        }
    }

    private fun removeCacheItem(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because CacheAdp only holds Books.Book items.
        val book = adapter.getItem(position) as Books.Book
        // The book's cache files are deleted before its row is removed, and the event logs the
        // name and id, for example "name-->id".
        FileUtils.delBookCache(book.book_id)
        cacheAdp.remove(position)
        XsApp.getInstance().logEvent(AppConstants.EVENT_CACHE_DELETE, "${book.book_name}-->${book.book_id}")
    }

    // Runs for taps on any part of the row except the delete view, which goes to removeCacheItem.
    private fun openBook(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val book = adapter.getItem(position) as Books.Book
        // The LOG_CACHE_MANAGE tag tells the reader which screen opened the book.
        ReadAt.start(this, book, LogUpUtils.LOG_CACHE_MANAGE)
    }

    private fun onRefreshData(it: RefreshLayout) {
        // No data is reloaded; the indicator just closes after a 500 ms delay, and load-more does
        // the same.
        mRefresh.finishRefresh(500)
    }

    private fun onLoadMoreData(it: RefreshLayout) {
        mRefresh.finishLoadMore(500)
    }

    override fun initDatas() {
        // The tip and the hidden button appear when the shelf is empty or none of its books has a
        // cache.
        if (XsApp.getInstance().shuJiaList.size == 0) {
            mNoNetContainer.visibility = View.VISIBLE
            tvTips.text = "您还没有缓存记录哦"
            tvbutton.visibility = View.GONE
        } else {
            showLoading()
            // The scan runs in one pass on the calling thread, so the loading view stays up until
            // the last book has been sized.
            for ((index, book) in XsApp.getInstance().shuJiaList.withIndex()) {
                val cacheSize: Long = FileUtils.getBookCacheSize(book.book_id)
                // Books whose cache size is zero are left out; a shelf with books but no caches
                // ends with an empty list and the tip.
                if (cacheSize > 0) {
                    // The size is stored on the book so that the adapter's convert can show it
                    // without touching the files again.
                    book.cacheSize = cacheSize
                    bookCacheData.add(book)
                }

                // the adapter is filled once the last shelf book has been checked
                if (index == XsApp.getInstance().shuJiaList.size - 1) {
                    hideLoading()
                    cacheAdp.replaceData(bookCacheData)
                    if (bookCacheData.isEmpty()) {
                        mNoNetContainer.visibility = View.VISIBLE
                        tvTips.text = "您还没有缓存记录哦"
                        tvbutton.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.at_history

    override fun getPageName(): String = "书籍缓存管理"

    override fun initStatusBar() {
        // In dark theme the status bar gets a fixed dark colour with light icons; otherwise the
        // base class styling applies.
        if (FunUtils.isDarkTheme()) {
            ImmersionBar.with(this)
                    .reset()
                    .statusBarDarkFont(false)
                    .statusBarColor(R.color._2A313A)
                    .init()
        } else {
            super.initStatusBar()
        }
    }

    override fun configViews() {
        if (FunUtils.isDarkTheme()) {
            //黑夜模式
            vw_title.setBackgroundColor(getResColor(R.color._2A313A))
            vw_title.setLeftSrc(R.drawable.ic_login_back)
            container.setBackgroundColor(ContextCompat.getColor(this, R.color._21272E))
        }

        // The top padding equals the status bar height, so the title bar sits below the status bar
        // rather than under it.
        container.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        vw_title.visibility = View.VISIBLE
        vw_title.setTitle("缓存管理")
        vw_title.setRightContent("全部删除")
        vw_title.setShowLine(true)
        vw_title.setOnClickLeftListener { finishActivity() }
        vw_title.setOnClickRightListener { clearAllCache() }
        rv_history.layoutManager = LinearLayoutManager(this)
        cacheAdp = CacheAdp()
        cacheAdp.bindToRecyclerView(rv_history)
        cacheAdp.setOnItemChildClickListener { adapter, view, position ->
            removeCacheItem(adapter, view, position)
        }
        cacheAdp.setOnItemClickListener { adapter, view, position ->
            openBook(adapter, view, position)
        }
        mRefresh.setOnRefreshListener { onRefreshData(it) }
        mRefresh.setOnLoadMoreListener { onLoadMoreData(it) }
    }

    class CacheAdp : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.it_book_cache) {
        override fun convert(helper: BaseViewHolder, book: Books.Book?) {
            book?.let {
                ImgLoader.loadBookCover(helper.getView(R.id.ivBook), it.book_cover)
                helper.setText(R.id.tvBookTitle, it.book_name)
                // byte2FitMemorySize picks a unit to fit the size, so 2048 bytes are shown in KB
                // rather than as a raw byte count.
                helper.setText(R.id.tvCacheSize, ConvertUtils.byte2FitMemorySize(it.cacheSize))
                // This registration sends taps on tvDelete to the item-child listener, which is
                // removeCacheItem, and keeps them from opening the book.
                helper.addOnClickListener(R.id.tvDelete)
            }
        }
    }

}
