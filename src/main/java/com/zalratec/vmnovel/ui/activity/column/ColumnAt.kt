/*
 * Shows a paged list of books for one block id taken from the launching intent, fetched from
 * BookApi and drawn by the nested adapter. configViews reads the extras and wires the adapter and
 * the refresh and load-more listeners. initDatas then asks for page 1. Every response goes through
 * setColumnData, which replaces the list for page 1 or appends to it for later pages. When typeId
 * is 8, a header shows the block's name, intro and count. When an exposure tag is given,
 * exposureBookList and exposedPositions are shared with LogScrollUtils to report seen and clicked
 * books.
 */
package com.zalratec.vmnovel.ui.activity.column

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.BaseActivity
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.BookTypeResp
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.LogScrollUtils
import com.zalratec.vmnovel.utils.LogType
import com.zalratec.vmnovel.utils.LogUpUtils
import com.zalratec.vmnovel.utils.MLog
import com.zalratec.vmnovel.utils.imgloader.ImgLoader
import kotlinx.android.synthetic.main.vw_recyclerview.*

class ColumnAt : BaseActivity() {
    private var blockId = 0
    private var typeId = 0
    // Set once the header text has been filled, so later page-1 loads and refreshes do not rewrite
    // the header.
    var isBookShortageLoaded = false
    // Makes statistics report at most once for each activity instance.
    var isStatistics = false
    // Last page that loaded with books. It advances only when a later page comes back non-empty,
    // so a failed or empty load-more asks for the same next page again.
    private var pageIndex = 1
    private val lManager = LinearLayoutManager(this@ColumnAt)
    private var exposureTag = ""
    // Shared with LogScrollUtils. It is cleared on refresh and before each first-page upload, so
    // the rows on screen are reported again.
    private var exposedPositions = HashMap<Int, Int>()              // 中间记录用的

    companion object Factory {
        // Allows ColumnAt(context, blockId) to start the screen. The exposureTag extra is only put
        // when it is non-empty, and configViews turns a missing extra back into "".
        operator fun invoke(context: Context, blockId: Int, typeId: Int = 0, exposureTag: String = "") {
            val intent = Intent(context, ColumnAt::class.java)
                .putExtra("blockId", blockId)
                .putExtra("typeId", typeId)
            if (!TextUtils.isEmpty(exposureTag)) {
                intent.putExtra("exposureTag", exposureTag)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.vw_recyclerview

    override fun initStatusBar() {
        if (FunUtils.isDarkTheme()) {
            ImmersionBar.with(this@ColumnAt)
                    .reset()
                    .statusBarDarkFont(false)
                    .statusBarColor(R.color._2A313A)
                    .init()
        } else {
            super.initStatusBar()
        }
    }

    override fun getPageName(): String {
        return "书城各栏目查看更多页面"
    }

    override fun initDatas() {
        loadColumnData(1)
    }

    override fun configViews() {
        if (FunUtils.isDarkTheme()) {
            mTitleBar.setBackgroundColor(getResColor(R.color._2A313A))
            mTitleBar.setLeftSrc(R.drawable.ic_login_back)
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color._21272E))
        }

        // The top padding matches the status bar height, so the content starts below the status
        // bar.
        layout.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        // loadColumnData sends blockId in each request, so these extras must be read before the
        // first load.
        blockId = intent.getIntExtra("blockId", 0)
        typeId = intent.getIntExtra("typeId", 0)
        exposureTag = intent.getStringExtra("exposureTag") ?: ""
        MLog.e("===========>>> exposureTag = $exposureTag")
        mTitleBar.visibility = View.VISIBLE
        mTitleBar.setShowLine(true)
        mTitleBar.setOnClickLeftListener { finish() }
        mRecyclerView.layoutManager = lManager
        mColumnAdp = ColumnAdp()
        mColumnAdp.headerLayout
        mColumnAdp.bindToRecyclerView(mRecyclerView)
        mColumnAdp.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as Books.Book
            // The source passed on is LOG_SC_LIST, then "-0-", then the block id. For block 12
            // this gives LOG_SC_LIST plus "-0-12".
            DetailAt.start(this@ColumnAt, item.book_id, LogUpUtils.LOG_SC_LIST+"-0-"+blockId, item.is_player)
            if (typeId == 8) {
                val headerTitle = findViewById<TextView>(R.id.tvHeaderTitle)?.text.toString()
                LogUpUtils.userAction("榜单", "书单页面", headerTitle, "打开小说详情页", item.book_id, item.book_name)
                XsApp.getInstance().reportEvent(AppConstants.EVENT_BOOK_LIST_OPEN_DETAIL, item.book_name+item.book_id )
            } else {
                LogUpUtils.userAction("榜单", "榜单-${mTitleBar.title}", item.book_name, "打开小说详情页", item.book_id, item.book_name)
            }
            // 采集行为数据
            if (!TextUtils.isEmpty(exposureTag)) {
                // Uses the same key as the scroll exposure: tag "hot" with block 12 gives "hot12".
                LogUpUtils.collectBookAction(LogType.CLICK, exposureTag + blockId, "${item.book_id}")
            }
        }

        // The header is added here, before any data arrives, so setColumnData can find its
        // TextViews by id on page 1.
        if (typeId == 8) {
            mColumnAdp.addHeaderView(getBookShortageView())
            mTitleBar.title = "书单"
        }

        // A refresh restarts from page 1 and forgets which positions were already exposed.
        mRefresh.setOnRefreshListener { _ ->
            run {
                exposedPositions.clear()
                pageIndex = 1
                loadColumnData(pageIndex)
            }
        }

        mRefresh.setOnLoadMoreListener { _ ->
            run {
                // Asks for the page after the last one that loaded. pageIndex itself changes only
                // in setColumnData.
                loadColumnData(pageIndex + 1)
            }
        }

        if (!TextUtils.isEmpty(exposureTag)) {
            // Scroll exposure is tracked only when a tag was passed in.
            LogScrollUtils.scrollListener(mRecyclerView, exposureBookList, exposedPositions, exposureTag + blockId)
        }
    }

    fun getBookShortageView(): View = LayoutInflater.from(this@ColumnAt).inflate(R.layout.header_book_shortage, null)

    // Only the first call reports. A title containing "新书" is checked before "完结", so a title with
    // both counts as the first.
    fun statistics(title: String) {
        if (isStatistics) return
        isStatistics = true
        if (title.contains("新书")) {
            XsApp.getInstance().reportPage("新书页")
        } else if (title.contains("完结")) {
            XsApp.getInstance().reportPage("完结页")
        }
    }

    // showLoading comes before the request, and onFinish hides it whether the call succeeds or
    // fails.
    private fun loadColumnData(page: Int) {
        showLoading()
        BookApi.getInstance().getBookTypeList(blockId, page).subscribe(object : ResultObserver<BookTypeResp>() {
            override fun getClassType(): Class<BookTypeResp> = BookTypeResp::class.java

            override fun onSuccess(t: BookTypeResp) {
                super.onSuccess(t)
                setColumnData(page, t)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                // onError does not know whether a refresh or a load-more is pending, so it ends
                // both.
                mRefresh.finishLoadMore()
                mRefresh.finishRefresh()
            }

            override fun onFinish(success: Boolean, resp: BookTypeResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                dismissLoading()
            }
        })
    }

    private fun setColumnData(page: Int, resp: BookTypeResp?) {
        // A failed code leaves the list untouched and only ends the refresh or load-more, but a
        // first-page exposure upload still runs below.
        if (FunUtils.isSuccess(resp?.code)) {
            val block = resp?.result
            // Page 1 comes from both the first load and pull-to-refresh, and it replaces the data
            // rather than appending.
            if (page == 1) {
                if (typeId == 8) {
                    if (!isBookShortageLoaded) {
                        isBookShortageLoaded = true
                        findViewById<TextView>(R.id.tvHeaderTitle)?.text = block?.block_name
                        findViewById<TextView>(R.id.tvHeaderIntro)?.text = block?.block_intro
                        findViewById<TextView>(R.id.tvHeaderNum)?.text = "共${block?.num}本书"
                    }
                } else {
                    mTitleBar.title = block?.block_name
                    block?.block_name?.let { statistics(it) }
                }

                // A null book_list leaves the adapter and the exposure list with their old
                // contents, though the refresh still ends.
                block?.book_list?.let {
                    exposureBookList.clear()
                    exposureBookList.addAll(it)
                    mColumnAdp.replaceData(it)
                }
                mRefresh.finishRefresh()
                // This turns load-more back on after an earlier page reported no more data.
                mRefresh.setNoMoreData(false)
            } else {
                // Example: page 2 is loaded and page 3 comes back empty. The footer ends
                // load-more, and pageIndex stays at 2.
                if (block?.book_list?.size ?: 0 > 0) {
                    block?.book_list?.let {
                        mColumnAdp.addData(it)
                        exposureBookList.addAll(it)
                    }
                    pageIndex = page
                    mRefresh.finishLoadMore()
                } else {
                    mRefresh.finishLoadMoreWithNoMoreData()
                    // Checking footerLayoutCount stops repeated empty pages from stacking more
                    // bottom-line footers.
                    if (mColumnAdp.footerLayoutCount == 0) {
                        val footerView = LayoutInflater.from(this@ColumnAt).inflate(R.layout.vw_footer_bottomline, null)
                        mColumnAdp.addFooterView(footerView)
                    }
                }
            }
        } else {
            mRefresh.finishLoadMore()
            mRefresh.finishRefresh()
        }
        // 首页数据加载后上报当前可见条目的曝光
        if (page == 1 && !TextUtils.isEmpty(exposureTag)) {
            // Posting to this thread's Handler runs the upload after the current callback returns.
            // visibleRange is then read once the new data has been handed to the adapter.
            Handler().post {
                run {
                    exposedPositions.clear()
                    LogScrollUtils.uploadLog(LogScrollUtils.visibleRange(lManager), exposureBookList, exposedPositions, exposureTag + blockId)
                }
            }
        }
    }

    // Binds each Books.Book to it_book_info: text fields, a VIP or free tag, a play tag, the
    // status text and the cover.
    class ColumnAdp : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.it_book_info) {

        override fun convert(helper: BaseViewHolder, book: Books.Book?) {
            helper.setGone(R.id.tv_book_grade, true)
            helper.setText(R.id.tv_book_title, book?.book_name)
                    .setText(R.id.tv_book_grade, "评分：" + book?.book_level)
                    .setText(R.id.tv_book_info, book?.book_brief)
                    .setText(R.id.tv_book_author, book?.author_name)
                    .setText(R.id.tv_book_catename, book?.category_name)

            // A null book gives null here, and null is not equal to 0, so it gets the VIP icon.
            if (book?.pay_type != 0) {
                helper.setImageResource(R.id.tag_free, R.drawable.ic_tag_vip)
            } else {
                helper.setImageResource(R.id.tag_free, R.drawable.ic_tag_free)
            }

            // Nonzero is_player, or a null book, passes true.
            helper.setGone(R.id.ivPlayTag, book?.is_player != 0)

            // The status text is set only for a non-null book, so a null book keeps whatever the
            // recycled view last showed.
            book?.run {
                val textView: TextView = helper.getView(R.id.tv_book_status)
                FunUtils.setBookType(textView, this.book_is_action)
            }

            ImgLoader.loadBookCover(helper.getView(R.id.iv_book_icon), book?.book_cover)

        }
    }

    // Assigned in configViews, so using it before that throws.
    private lateinit var mColumnAdp: ColumnAdp

    // Kept in the same order as the adapter data: replaced on page 1 and appended on later pages.
    // Exposure positions therefore index into it.
    private val exposureBookList = ArrayList<Books.Book>()
}
