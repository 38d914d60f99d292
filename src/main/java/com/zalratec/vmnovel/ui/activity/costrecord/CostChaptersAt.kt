/*
 * Shows the user's chapter purchases as a paged list fetched from BookApi.costChapters, and opens
 * a book's detail page when a row is tapped. configViews sets up the title bar, the adapter and
 * the refresh layout, and initDatas then loads page 1. Every load goes through loadRecord. Its
 * observer hides the loading indicator in onFinish and passes successful responses to showRecords,
 * which replaces the list for page 1 and appends to it for later pages. pageIndex is the shared
 * paging state: pull-to-refresh resets it to 1, and load-more requests pageIndex + 1.
 */
package com.zalratec.vmnovel.ui.activity.costrecord

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.BaseActivity
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.CostRecordResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.LogUpUtils
import kotlinx.android.synthetic.main.at_cost_chapters.*

class CostChaptersAt : com.zalratec.vmnovel.BaseActivity(){
    private lateinit var adapter: CostChaptersAdp
    // Last page that returned rows. For example, after pages 1 and 2 both returned rows, pageIndex
    // is 2 and the next load-more requests page 3.
    private var pageIndex:Int = 1

    companion object Factory {
        /**
         * Lets callers open the screen from any Context by writing CostChaptersAt(context), using
         * an Intent with no extras.
         */
        operator fun invoke(context: Context) {
            context.startActivity(Intent(context, CostChaptersAt::class.java))
        }
    }

    override fun initDatas() {
        loadRecord(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.at_cost_chapters
    }

    override fun getPageName(): String {
        return "消费记录"
    }

    override fun configViews() {
        // In the dark theme the title bar is moved down by the status bar's height, so it sits
        // below the bar coloured in initStatusBar's dark branch.
        if(FunUtils.isDarkTheme()) {
            (mTitleBar.layoutParams as RelativeLayout.LayoutParams).topMargin = BarUtils.getStatusBarHeight()
        }

        mTitleBar.setOnClickLeftListener {
            finish()
        }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CostChaptersAdp().apply {
            bindToRecyclerView(mRecyclerView)
            setOnItemClickListener { adapter, view, position ->
                val costRecord = adapter.getItem(position) as CostRecordResp.CostRecordResult.CostRecordBean
                // Opens the tapped record's book and passes LOG_COST_CHAPTER as the log source.
                DetailAt.start(this@CostChaptersAt, costRecord.book_id, LogUpUtils.LOG_COST_CHAPTER)
            }
        }

        mRefresh.run {
            setOnRefreshListener {
                // Resetting here means a later load-more continues from page 2, not from wherever
                // paging had reached.
                pageIndex = 1
                loadRecord(pageIndex)
            }
            setOnLoadMoreListener {
                // pageIndex is not advanced here. showRecords advances it only when the page
                // returns rows, so a failed or empty load-more asks for the same page again next
                // time.
                loadRecord(pageIndex + 1)
            }
        }
    }

    override fun initStatusBar() {
        if(FunUtils.isDarkTheme()) {
            ImmersionBar.with(this).reset()
                .statusBarDarkFont(false)
                .statusBarColor(R.color._2A313A)
                .init()
        } else {
            ImmersionBar.with(this).reset()
                .navigationBarEnable(false)
                .statusBarColor(R.color.white).fitsSystemWindows(true)
                .statusBarDarkFont(true)  //这是状态栏字体是否深色
                .init()
        }
    }

    private fun loadRecord(page: Int) {
        showLoading()
        BookApi.getInstance().costChapters(page)
            .subscribe(object : ResultObserver<CostRecordResp>() {
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Both finish calls run because the observer does not know whether a refresh
                    // or a load-more started the request.
                    mRefresh.finishLoadMore()
                    mRefresh.finishRefresh()
                }

                override fun onFinish(success: Boolean, resp: CostRecordResp?, e: Throwable?) {
                    super.onFinish(success, resp, e)
                    hideLoading()
                }

                override fun onSuccess(result: CostRecordResp) {
                    super.onSuccess(result)
                    // Uses the page captured by this call, so each response is applied to the page
                    // that was actually requested.
                    showRecords(page, result)
                }

                override fun getClassType(): Class<CostRecordResp> {
                    return CostRecordResp::class.java
                }
            })
    }

    // A failed code only ends the refresh or load-more, leaving the list and paging state as they
    // were.
    private fun showRecords(page:Int,result: CostRecordResp?) {
        if(FunUtils.isSuccess(result?.code)) {
            if (page == 1) {
                // For example, a total_number of 15 is shown as "全部(15)".
                tvTotalNum.text = "全部(" + result?.result?.total_number + ')'
                result?.result?.list?.let {
                    adapter.replaceData(it)
                }
                mRefresh.finishRefresh()
                // A fresh first page turns load-more back on and removes the bottom-line footer
                // left by an earlier end of list.
                mRefresh.setNoMoreData(false)
                if (adapter.footerLayoutCount != 0) adapter.removeAllFooterView()
            } else {
                val count = result?.result?.list?.size ?: 0
                if (count > 0) {
                    result?.result?.list?.let {
                        adapter.addData(it)
                    }
                    // the page index only advances once the requested page returned items
                    pageIndex = page
                    mRefresh.finishLoadMore()
                } else {
                    // An empty page marks the end of the list and stops further load-more. The
                    // footer-count check keeps repeated empty pages from adding more than one
                    // bottom-line footer.
                    mRefresh.finishLoadMoreWithNoMoreData()
                    if(0 == adapter.footerLayoutCount) {
                        adapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.vw_footer_bottomline,null))
                    }
                }
            }
        } else {
            mRefresh.finishLoadMore()
            mRefresh.finishRefresh()
        }
    }

    class CostChaptersAdp : BaseQuickAdapter<CostRecordResp.CostRecordResult.CostRecordBean, BaseViewHolder>(R.layout.it_cost_chapter) {
        protected override fun convert(helper: BaseViewHolder, bean: CostRecordResp.CostRecordResult.CostRecordBean?) {
            // For example, coin 5 and count 3 are shown as "-5书币" and "已订阅3章".
            helper.setText(R.id.tvCoin,"-"+bean?.coin.toString()+"书币")
                .setText(R.id.tvBookName, bean?.book_name)
                .setText(R.id.tvChaptersCount, "已订阅"+bean?.count.toString()+'章')
        }
    }
}
