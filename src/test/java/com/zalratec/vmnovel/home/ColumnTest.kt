/*
 * Tests the ColumnAt list page: paging, pull-to-refresh, opening a book, the book-list header and
 * an unknown block. The @Before hook replaces the Rx main-thread scheduler with one that posts
 * each task 50 ms later on the main looper, so replies arrive after the first layout. column and
 * pull therefore idle for 100 ms to let those replies land. pull reaches SmartRefreshLayout's
 * private listener fields by reflection and invokes the activity's own refresh or load-more
 * listener directly.
 */
package com.zalratec.vmnovel.home

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.ui.activity.column.ColumnAt
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.vw_recyclerview.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ColumnTest : HomeBase() {
    @Before
    fun replyAfterLayout() = RxAndroidPlugins.setMainThreadSchedulerHandler {
        Schedulers.from { r -> Handler(Looper.getMainLooper()).postDelayed(r, 50) }
    }

    /**
     * Passes the block and type ids as extras; type defaults to 0.
     */
    private fun column(block: Int, type: Int = 0) = start(ColumnAt::class.java,
        Intent(XsApp.getInstance(), ColumnAt::class.java).putExtra("blockId", block).putExtra("typeId", type)).also { idleFor(100) }

    private fun ColumnAt.adp() = mRecyclerView.adapter as ColumnAt.ColumnAdp

    private fun ColumnAt.pull(name: String) {
        // The field name selects the listener, and its interface decides whether onRefresh or
        // onLoadMore is called.
        val l = SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(mRefresh)
        if (l is OnRefreshListener) l.onRefresh(mRefresh) else (l as OnLoadMoreListener).onLoadMore(mRefresh)
        idleFor(100)
    }

    @Test
    fun columnPagesRefreshAndOpensBook() {
        val c = column(1)
        assertEquals("热门推荐", c.mTitleBar.title)
        // The first page holds 10 items and one load-more adds 2, giving 12. Further pulls leave
        // 12 and a single footer, so the list counts as exhausted.
        assertEquals(10, c.adp().data.size)
        c.pull("mLoadMoreListener")
        assertEquals(12, c.adp().data.size)
        c.pull("mLoadMoreListener")
        c.pull("mLoadMoreListener")
        assertEquals(12, c.adp().data.size)
        assertEquals(1, c.adp().footerLayoutCount)
        // A refresh reloads only the first page, going back from 12 items to 10.
        c.pull("mRefreshListener")
        assertEquals(10, c.adp().data.size)
        // Tapping row 0 must start exactly one DetailAt carrying that row's book id.
        c.mRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val i = started(c).single()
        assertEquals(DetailAt::class.java.name, i.component!!.className)
        assertEquals(c.adp().data[0].book_id, i.getIntExtra("bookId", 0))
        assertEquals("sc_list-0-1", i.getStringExtra("from"))
    }

    @Test
    fun bookListHeaderAndUnknownBlock() {
        // Block 8 with type 8 shows the book-list header: title, intro and the 共12本书 count line.
        val c = column(8, 8)
        assertEquals("书单", c.mTitleBar.title)
        assertEquals(listOf("书荒推荐", "书荒推荐，精选好书", "共12本书"),
            listOf(R.id.tvHeaderTitle, R.id.tvHeaderIntro, R.id.tvHeaderNum).map { c.findViewById<TextView>(it).text.toString() })
        // An unknown block loads no items. After autoRefresh and 3000 ms of idling, the layout
        // must be back in RefreshState.None rather than stuck refreshing.
        val unknown = column(77)
        assertTrue(unknown.adp().data.isEmpty())
        unknown.mRefresh.autoRefresh(); idleFor(3000)
        assertEquals(RefreshState.None, unknown.mRefresh.state)
    }
}
