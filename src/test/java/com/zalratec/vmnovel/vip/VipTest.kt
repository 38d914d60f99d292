/*
 * Drives the VIP purchase pages and the chapter cost record page under Robolectric against the
 * test server that AppTest exposes as server, checking both what the screens show and which orders
 * and accounts the server ends up with. Each test first calls boot, which runs LaunchVM's two
 * startup calls and then sets FunUtils.tmp_vip, the value that decides which VIP page variant
 * VipAt.invoke starts. Activities are built through page, or recorded in open by hand, so that
 * close can destroy them. SPUtils preferences are cleared before and after every test because the
 * first-visit flag and time live there.
 */
package com.zalratec.vmnovel.vip

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zalratec.vmnovel.AppTest
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.config.AgreementLinks
import com.zalratec.vmnovel.data.entity.AliPayEvent
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.ui.activity.costrecord.CostChaptersAt
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.ui.activity.launch.LaunchVM
import com.zalratec.vmnovel.ui.activity.vip.Vip2At
import com.zalratec.vmnovel.ui.activity.vip.Vip3At
import com.zalratec.vmnovel.ui.activity.vip.VipAt
import com.zalratec.vmnovel.ui.activity.vip.VipVM
import com.zalratec.vmnovel.ui.activity.website.PayWebsiteAt
import com.zalratec.vmnovel.ui.activity.website.WebsiteAt
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.PrefsManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers

/** Guest login and startup config, as LaunchAt does them. */
internal fun boot(tmpVip: String? = "1") {
    LaunchVM(XsApp.getInstance()).run { initLaunch(); requestSysInit() }
    // The value picks the page VipAt.invoke starts: "1" gives VipAt and "3" gives Vip3At in
    // invokeOpensVariantWithBookId, and the tests set "2" before opening Vip2At.
    FunUtils.tmp_vip = tmpVip
}

/** Latest toast text, also for utilcode's toasts, which carry their text in their view. */

/** utilcode's SPUtils keeps its preferences across tests: start and leave them empty. */
internal fun clearSp() = listOf("", "adConfig").forEach { SPUtils.getInstance(it).clear() }

/**
 * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the !!
 * throws for rows off screen; the same holds for text below.
 */
internal fun RecyclerView.click(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView.performClick()

internal fun RecyclerView.text(i: Int, id: Int) = findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()

/**
 * Every test here runs on a 1500dp-tall screen, so the recycler lists lay out more rows and the
 * position-based helpers above find their view holders.
 */
@Config(qualifiers = "h1500dp")
class VipTest : AppTest() {
    private val open = mutableListOf<ActivityController<*>>()

    @Before
    fun before() = clearSp()

    @After
    fun close() {
        // JUnit makes a new VipTest instance for each test, so this list only holds the
        // controllers recorded by the test just run.
        open.forEach { it.destroy() }
        clearSp()
    }

    // setup() takes the activity through create, start, postCreate, resume and visible, and the
    // controller is recorded so close destroys it.
    private fun <T : Activity> page(c: Class<T>): T = Robolectric.buildActivity(c).also { open += it }.setup().get().also { idle() }

    private val VipAt.vm get() = viewModel

    @Test
    fun invokeOpensVariantWithBookId() {
        boot("1")
        // A plain host activity is the caller, so the intent VipAt.invoke fires can be read back
        // from it with nextStarted.
        val h = Robolectric.buildActivity(Activity::class.java).setup().get()
        VipAt.invoke(h, 1002)
        assertEquals(VipAt::class.java.name, nextStarted(h)!!.component!!.className)
        FunUtils.tmp_vip = "3"
        VipAt.invoke(h, 1002)
        val i = nextStarted(h)!!
        assertEquals(Vip3At::class.java.name, i.component!!.className)
        // Building Vip3At from the started intent hands it the intent's extras, and its view model
        // then holds the bookId 1002 that was passed to invoke.
        val c = Robolectric.buildActivity(Vip3At::class.java, i).also { open += it }.setup()
        assertEquals(1002, c.get().viewModel.bookId)
    }

    @Test
    fun pageShowsServerProductsPayWaysAndCoins() {
        boot()
        val a = page(VipAt::class.java)
        val rv = a.binding.rvVip!!
        // Seven rows: products at positions 0 to 2, a divider at 3 and pay ways at 4 to 6, the
        // layout the selection test indexes by.
        assertEquals(7, rv.adapter!!.itemCount)
        assertEquals(VipVM.DIVIDER, a.vm.observableList[3].itemType)
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.tvFire).visibility })
        assertEquals("月卡会员", rv.text(0, R.id.tvTitle))
        assertEquals("微信支付", rv.text(5, R.id.tvPayName))
        // ￥18.0 is the total for the page's default choice, since nothing has been clicked yet.
        assertEquals("￥18.0", a.binding.tvTotalPrice.text.toString())
        assertEquals(server.account(PrefsManager.getUserToken())!!.coin.toString(), a.binding.tvCoin.text.toString())
        assertEquals("暂未开通VIP", a.binding.tvVipTip.text.toString())
    }

    @Test
    fun selectionUsesOneListForTmp1AndSeparateListsOtherwise() {
        boot("1")
        val a = page(VipAt::class.java)
        // Products and pay ways share one list, yet selection is exclusive per group: row 1 picks
        // product 2, and row 6 picks the third pay way (rows 4, 5 and 6 are pay ids 1, 2 and 3),
        // giving a ￥45.0 total.
        a.binding.rvVip!!.click(1)
        a.binding.rvVip!!.click(6)
        assertEquals("￥45.0", a.binding.tvTotalPrice.text.toString())
        assertEquals(2 to 3, a.vm.productId to a.vm.payId)
        assertEquals(listOf(false, true, false), (0..2).map { (a.vm.observableList[it] as VipVM.ProductVM).isSelect.value })
        assertEquals(listOf(false, false, true), (4..6).map { (a.vm.observableList[it] as VipVM.PayWayVM).isSelect.value })
        FunUtils.tmp_vip = "2"
        // With tmp_vip "2" the page is Vip2At, whose coupons, products and pay ways are three
        // separate recyclers.
        val b = page(Vip2At::class.java)
        b.binding.rvCoupons!!.click(0)
        // Coupon 0 is already the selected one when the page opens, so clicking it only gives this
        // toast.
        assertEquals("已选中优惠券", toast())
        b.binding.rvProduct!!.click(2)
        b.binding.rvPayWay!!.click(1)
        assertEquals("￥128.0", b.binding.tvTotalPrice.text.toString())
        assertEquals(3 to 2, b.viewModel.productId to b.viewModel.payId)
        // After product row 2 (productId 3) is picked, the selected coupon is the third one, so
        // the coupon choice moves with the product; clicking coupon 0 then gives a different
        // toast.
        assertEquals(listOf(false, false, true), b.viewModel.observableCouponsList.map { it.isSelect.value })
        b.binding.rvCoupons!!.click(0)
        assertEquals("新用户首月立减12元", toast())
    }

    @Test
    fun buyPostsUnpaidOrderAndPaysByChannel() {
        boot()
        // bookId 1003 from the launch intent ends up on the server order, next to the default
        // product 1 and pay way 1.
        val c = Robolectric.buildActivity(VipAt::class.java, Intent().putExtra("bookId", 1003)).also { open += it }.setup()
        val a = c.get()
        idle()
        val alipay = mutableListOf<AliPayEvent>()
        // The subscription spans only the click, so single() shows that one AliPayEvent, naming
        // this order, is posted during performClick itself.
        val d = RxBus.getDefault().toObservable(AliPayEvent::class.java).subscribe { alipay += it }
        a.binding.tvBuy.performClick()
        d.dispose()
        val o = server.orders.last()
        assertEquals(listOf(1, 1, 1003), listOf(o.productId, o.payId, o.bookId))
        assertTrue(alipay.single().payUrl.endsWith(o.orderId))
        val shown = ShadowDialog.getShownDialogs().size
        // The two pause/resume rounds together add exactly one shown dialog, not one per resume.
        c.pause().resume()
        c.pause().resume()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        // Routes Schedulers.io() work onto the calling thread, so the order for row 5 is placed
        // and PayWebsiteAt is started within the click; the reset in finally keeps the hook out of
        // later tests even if a click throws.
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        try {
            a.binding.rvVip!!.click(5)
            a.binding.tvBuy.performClick()
            idle()
        } finally {
            RxJavaHooks.reset()
        }
        val pay = nextStarted()!!
        assertEquals(PayWebsiteAt::class.java.name, pay.component!!.className)
        assertTrue(pay.getStringExtra("html")!!.contains(server.orders.last().orderId))
        // Row 6, the third pay way, opens its payment with an ACTION_VIEW intent whose order_id
        // query names the newest order.
        a.binding.rvVip!!.click(6)
        a.binding.tvBuy.performClick()
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW to server.orders.last().orderId, view.action to view.data!!.getQueryParameter("order_id"))
        // Starting the three payments marks no order paid and leaves both the account and XsApp
        // without VIP.
        assertTrue(server.orders.takeLast(3).none { it.paid })
        assertEquals(0, server.account(PrefsManager.getUserToken())!!.isVip)
        assertFalse(XsApp.isVip)
    }

    @Test
    fun buyNeedsSelectionAndReportsFailure() {
        boot()
        val a = page(VipAt::class.java)
        val orders = server.orders.size
        // payId 0 counts as no pay way chosen, so the click only shows the prompt toast.
        a.vm.payId = 0
        a.binding.tvBuy.performClick()
        assertEquals("请选择支付方式或产品", toast())
        a.vm.payId = 1
        // Nothing listens on port 1 of loopback, so the order request fails: the failure toast
        // shows, no new order reaches the server and orderId stays null.
        BookApi.setBaseUrl("http://127.0.0.1:1/")
        a.binding.tvBuy.performClick()
        idle()
        assertEquals("下单失败，请稍后再试...", toast())
        assertEquals(orders, server.orders.size)
        assertNull(a.vm.orderId)
    }

    @Test
    fun countdownRunsFromFirstVisitTime() {
        boot()
        page(VipAt::class.java)
        // The first visit stores firstLoadVip as false; before that visit the key is absent and
        // the default true comes back.
        assertFalse(SPUtils.getInstance().getBoolean("firstLoadVip", true))
        // Backdating the first visit by 3,600,000 ms (one hour) before the second open makes the
        // countdown start from there; 22 hours 59 minutes matches 24 hours less that hour and the
        // few milliseconds since.
        SPUtils.getInstance().put("firstLoadVipTime", System.currentTimeMillis() - 3_600_000L)
        val vm = page(VipAt::class.java).vm
        val end = System.currentTimeMillis() + 3000
        // The countdown fields fill in asynchronously, so the loop waits up to 3000 ms for second
        // to become non-null before reading hour and minite.
        while (vm.second.get() == null && System.currentTimeMillis() < end) Thread.yield()
        assertEquals(listOf("22", "59"), listOf(vm.hour.get(), vm.minite.get()))
    }

    @Test
    fun agreementLinksOpenWebsite() {
        boot()
        val tv = page(VipAt::class.java).binding.tvProtocol
        // Each ClickableSpan in the protocol text is clicked in turn and must start WebsiteAt;
        // comparing the URLs as a set ignores span order.
        val urls = (tv.text as Spanned).getSpans(0, tv.text.length, ClickableSpan::class.java).map {
            it.onClick(tv)
            nextStarted()!!.also { i -> assertEquals(WebsiteAt::class.java.name, i.component!!.className) }.getStringExtra("url")
        }
        assertEquals(setOf(AgreementLinks.userAgreementUrl(), AgreementLinks.privacyPolicyUrl(), AgreementLinks.memberAgreementUrl()), urls.toSet())
    }

    @Test
    fun costRecordsListRefreshLoadMoreAndOpenBook() {
        boot()
        // The account is reset to no costs, no bought chapters and 100 coins, so the one purchase
        // below is the only record and can be paid for.
        val u = server.account(PrefsManager.getUserToken())!!.apply { costs.clear(); bought.clear(); coin = 100 }
        // blockingFirst waits for the purchase of two chapters of book 1001, so the purchase
        // exists before the page loads; its row shows the coin cost as a negative amount and 2
        // chapters.
        BookApi.getInstance().buyChapter(1001, 6, 2).blockingFirst()
        val a = Robolectric.buildActivity(CostChaptersAt::class.java).also { open += it }.setup().get()
        idle()
        val rv = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        val total = a.findViewById<TextView>(R.id.tvTotalNum)
        assertEquals("全部(1)", total.text.toString())
        assertEquals(listOf("-${u.costs[0]["coin"]}书币", "已订阅2章"), listOf(rv.text(0, R.id.tvCoin), rv.text(0, R.id.tvChaptersCount)))
        // This purchase is made after the page has loaded, so only the refresh below can show it,
        // moving the total from 1 to 2.
        BookApi.getInstance().buyChapter(1002, 6, 1).blockingFirst()
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.mRefresh)
        refresh.autoRefresh()
        idleFor(3000)
        assertEquals("全部(2)", total.text.toString())
        assertEquals(2, rv.adapter!!.itemCount)
        refresh.autoLoadMore()
        idleFor(3000)
        // A load-more past the two records leaves one footer on the adapter.
        assertEquals(1, (rv.adapter as CostChaptersAt.CostChaptersAdp).footerLayoutCount)
        // Row 0 is the newer purchase, book 1002, so the list puts the latest record first, and
        // clicking it opens DetailAt for that book.
        rv.click(0)
        val i = nextStarted(a)!!
        assertEquals(DetailAt::class.java.name to 1002, i.component!!.className to i.getIntExtra("bookId", 0))
    }
}
