/*
 * HomeBase is the harness for home-screen tests. It keeps every ActivityController started through
 * start, so @After can tear them down. It keeps the intents launched while an activity was
 * created, applies stub sys-init config with a chosen tab style, logs in fresh accounts and
 * filters the server's request log. HomeTest drives HomeAt through these helpers. It checks the
 * tab layout per style string, routing of RxBus events, the drawer, double-back exit and
 * reward-video effects. It also covers launch counters and the background and foreground
 * lifecycle, mostly by posting events and checking selected tabs, visible fragments, started
 * intents and SPUtils keys.
 */
package com.zalratec.vmnovel.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.zalratec.vmnovel.AppConfig
import com.zalratec.vmnovel.AppTest
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.*
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.ui.activity.launch.LaunchAt
import com.zalratec.vmnovel.ui.activity.main.HomeAt
import com.zalratec.vmnovel.ui.activity.main.bookcity.BookCityFg
import com.zalratec.vmnovel.ui.activity.main.bookrack.ShelfDefaultFg
import com.zalratec.vmnovel.ui.activity.main.classify.ClassifyFg
import com.zalratec.vmnovel.ui.activity.main.mine.*
import com.zalratec.vmnovel.ui.activity.main.view.TabView
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.UserManager
import kotlinx.android.synthetic.main.at_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

abstract class HomeBase : AppTest() {
    val live = mutableListOf<ActivityController<out Activity>>()

    @After
    fun endActivities() = live.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * Intents launched while the most recent start was being set up. They are drained here, so a
     * later started() call will not see them.
     */
    var opened = listOf<Intent>()

    fun <T : Activity> start(c: Class<T>, i: Intent? = null): T =
        Robolectric.buildActivity(c, i).also { live += it }.setup().get().also { opened = started(it) }

    /**
     * Drains nextStarted until it returns null, then reverses the order. Tests call it again
     * expecting only launches since the previous call.
     */
    fun started(a: Activity) = generateSequence { nextStarted(a) }.toList().asReversed()

    fun conf(tab: String, edit: SysInitBean.() -> Unit = {}) {
        // Fetches the raw sys-init JSON, parses it with Gson and lets the caller edit it before it
        // is stored. The tab style is set after applySysInit, so the requested style wins over the
        // one in the config.
        val bean = Gson().fromJson(BookApi.getInstance().sysInit.blockingFirst(), SysInitResp::class.java).result!!
        bean.edit()
        XsApp.getInstance().sysInitBean = bean
        FunUtils.applySysInit(bean)
        FunUtils.tmp_home_tab = tab
    }

    fun login(): String {
        // The account is tied to the device id and logged in with login_type 1. The token is
        // returned for request-log and account lookups.
        val a = server.newAccount(BookApi.getDeviceId())
        return server.newToken(a).also { t -> UserManager.userLogin(LoginInfo().apply { token = t; login_type = 1; uid = a.uid }) }
    }

    fun calls(token: String, call: String) = server.requests.filter { it.token == token && it.call == call }
}

class HomeTest : HomeBase() {
    /**
     * EventBus subscriber that collects the two event types posted in response to reward-video
     * events.
     */
    class Catcher {
        val got = mutableListOf<Any>()
        @Subscribe fun on(e: ReLoadChapterEvent) { got += e }
        @Subscribe fun on(e: ListenBookEvent) { got += e }
    }

    private fun home(tab: String, i: Intent? = null, edit: SysInitBean.() -> Unit = {}): HomeAt {
        // Earlier activities are torn down before the next HomeAt starts, so only one home screen
        // is live.
        live.forEach { runCatching { it.pause().stop().destroy() } }
        conf(tab, edit)
        return start(HomeAt::class.java, i)
    }

    /**
     * Index of the first fragment that is not hidden, or -1 if all are hidden.
     */
    private fun HomeAt.shown() = fragments.indexOfFirst { !it.isHidden }
    /**
     * The visibility of a TabView's second child is read as its new-content flag.
     */
    private fun TabView.flag() = getChildAt(1).visibility
    private fun post(e: Any) = RxBus.getDefault().post(e).also { idle() }
    private fun HomeAt.drawerOpen(): Boolean {
        // Forty rounds of 20 ms idling plus computeScroll drive the drawer's settle animation,
        // about 800 ms in all, to its end before the state is read.
        repeat(40) { idleFor(20); binding.drawerLayout.computeScroll() }
        return binding.drawerLayout.isDrawerOpen(GravityCompat.START)
    }
    private fun back(a: Activity) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
        .forEach { a.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    @Test
    fun styleOneBuildsFourTabsAndTapShowsItsPage() {
        // Style "1" builds four tabs with the fifth hidden. The mine fragment is kept outside
        // fragments, and index 1 (书城) is selected first.
        val h = home("1")
        assertEquals(listOf("书架", "书城", "分类", "排行"), listOf(h.tab1, h.tab2, h.tab3, h.tab4).map { it.tabTitle })
        assertEquals(View.GONE, h.tab5.visibility)
        assertTrue(h.fragments[0] is ShelfDefaultFg && h.fragments[1] is BookCityFg && h.fragments.size == 4)
        assertTrue(h.mineFg is MineMainFg && h.mineFg.isAdded)
        assertTrue(h.tab2.isSelected)
        assertEquals(1, h.shown())
        h.tab1.performClick(); idle()
        assertTrue(h.tab1.isSelected && !h.tab2.isSelected)
        assertEquals(0, h.shown())
    }

    @Test
    fun otherStylesMapTheirTabsAndEvents() {
        var h = home("3")
        assertEquals(listOf("首页", "书架", "我的"), listOf(h.tab1, h.tab2, h.tab3).map { it.tabTitle })
        assertTrue(h.tab4.visibility == View.GONE && h.tab5.visibility == View.GONE && h.fragments.size == 3)
        assertEquals(0, h.shown())
        // In style "3" TAB_SHUJIA selects the shelf at index 1. TAB_RANK has no tab in this style,
        // so the visible page does not change.
        post(HomeTabEvent(HomeTabEvent.TAB_SHUJIA))
        assertTrue(h.tab2.isSelected && !h.tab1.isSelected)
        assertEquals(1, h.shown())
        post(HomeTabEvent(HomeTabEvent.TAB_RANK))
        assertEquals(1, h.shown())
        h = home("6")
        assertEquals(5, h.fragments.size)
        assertTrue(h.tab2.isSelected)
        // The red-dot flag for key "9" is saved before the event, so the event shows the dot on
        // tab5.
        PrefsManager.setRedDotNotify("9", true)
        post(RedDotFlagEvent("9"))
        assertEquals(View.VISIBLE, h.tab5.flag())
        h = home("10")
        assertEquals(listOf("書城", "書架", "分類"), listOf(h.tab1, h.tab2, h.tab3).map { it.tabTitle })
        assertTrue(h.tab1.isSelected && h.mineFg is MineFg && h.mineFg !is MineMainFg)
    }

    @Test
    fun stylesFourAndFiveGiveEachVisibleTabItsOwnPage() {
        // For styles "4" and "5" the count of visible tabs equals the count of fragments, and
        // tapping the i-th visible tab shows fragment i. 分类 maps to ClassifyFg at index 2 only in
        // the style that has it.
        for ((style, titles) in listOf("4" to listOf("书城", "书架", "书荒", "我的"), "5" to listOf("书架", "书城", "分类", "排行", "我的"))) {
            val h = home(style)
            val tabs = listOf(h.tab1, h.tab2, h.tab3, h.tab4, h.tab5).filter { it.visibility == View.VISIBLE }
            assertEquals(titles, tabs.map { it.tabTitle })
            assertEquals(tabs.size, h.fragments.size)
            tabs.forEachIndexed { i, t -> t.performClick(); idle(); assertEquals(i, h.shown()) }
            assertTrue(h.fragments.last() is MineFg && (titles.indexOf("分类") < 0 || h.fragments[2] is ClassifyFg))
            assertEquals(1, (h.fragments[0].requireView() as ViewGroup).childCount)
            post(HomeTabEvent(HomeTabEvent.TAB_SHUJIA))
            assertEquals(titles.indexOf("书架"), h.shown())
        }
    }

    @Test
    fun syncFlagsShelfBookThatGainedChapters() {
        val token = login()
        // Book 1002 is put on the stub shelf. The first sync records its chapter count and raises
        // no flag.
        server.account(token)!!.shelf += 1002
        val h = home("1")
        val book = server.books.first { it.id == 1002 }
        FunUtils.syncShuJia(null); idle()
        assertEquals(View.GONE, h.tab1.flag())
        // One added chapter raises the flag on the next sync, and a sync with no change clears it
        // again. The finally block restores the stub book's count.
        book.chapters++
        try {
            FunUtils.syncShuJia(null); idle()
            assertEquals(View.VISIBLE, h.tab1.flag())
            FunUtils.syncShuJia(null); idle()
            assertEquals(View.GONE, h.tab1.flag())
        } finally {
            book.chapters--
        }
    }

    @Test
    fun drawerFlagsAndShelfIntent() {
        val token = login()
        val h = home("1")
        // Opening the drawer must trigger at least one more getUserInfo request than before.
        val asked = calls(token, "getUserInfo").size
        post(OpenHomeDrawerEvent(true))
        assertTrue(h.drawerOpen())
        assertTrue(calls(token, "getUserInfo").size > asked)
        back(h)
        // Back closes the open drawer without finishing the screen and without the exit toast.
        assertFalse(h.drawerOpen() || h.isFinishing || toast() != null)
        post(OpenHomeDrawerEvent(true))
        assertTrue(h.drawerOpen())
        post(OpenHomeDrawerEvent(false))
        assertFalse(h.drawerOpen())
        // A shelf book with has_new = 1 shows the shelf flag after UpdateBookFlagEvent, and an
        // empty shelf hides it.
        XsApp.getInstance().shuJiaList += Books.Book().apply { book_id = 1; has_new = 1 }
        post(UpdateBookFlagEvent())
        assertEquals(View.VISIBLE, h.tab1.flag())
        XsApp.getInstance().shuJiaList.clear()
        post(UpdateBookFlagEvent())
        assertEquals(View.GONE, h.tab1.flag())
        // A new intent carrying this PUSH_EXTRAS value switches the screen to the first tab.
        live.last().newIntent(Intent().putExtra("PUSH_EXTRAS", "10")); idle()
        assertTrue(h.tab1.isSelected)
        assertEquals(0, h.shown())
    }

    @Test
    fun backTwiceWithinOneSecondExits() {
        val h = home("1")
        back(h)
        assertEquals("再按一次退出", toast())
        assertFalse(h.isFinishing)
        // Moving the last press 1100 ms into the past puts it outside the window, so the next back
        // only shows the hint again. The third back, right after it, falls inside the window and
        // finishes the screen.
        h.viewModel.lastBackPressTime -= 1100
        back(h)
        assertFalse(h.isFinishing)
        back(h)
        assertTrue(h.isFinishing)
    }

    @Test
    fun bookExtraAndEventsOpenDetail() {
        val h = home("1", Intent(XsApp.getInstance(), HomeAt::class.java).putExtra("14", 1003))
        // The DetailAt launch happens during creation, so it is found in opened rather than in
        // started().
        assertEquals(1003, opened.single { it.component!!.className == DetailAt::class.java.name }.getIntExtra("bookId", 0))
        post(FindBookEvent(1012))
        val i = started(h).single()
        assertEquals(DetailAt::class.java.name, i.component!!.className)
        assertEquals(1012, i.getIntExtra("bookId", 0))
        assertEquals(1, i.getIntExtra("isPlayer", 0))
        // For an id the test expects to be unknown, nothing is launched.
        post(FindBookEvent(99999))
        assertTrue(started(h).isEmpty())
        post(ExitRecommendEvent(1001))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.apply { assertEquals(6, adapter.count) }.performItemClick(null, 0, 0)
        assertEquals("exit_recommend", started(h).single().getStringExtra("from"))
    }

    @Test
    fun rewardVideoPositionsAndReadWindow() {
        val token = login()
        // Sets a 60 s read window. The Catcher is unregistered in finally, so it outlives no
        // failure.
        home("1") { sys_conf.read_start_ad_time = 60 }
        val c = Catcher().also { EventBus.getDefault().register(it) }
        try {
            post(RewardVideoCacheEvent("10"))
            // Position "10" grants ad-free time on the server that matches the app's freeTime.
            // Positions 18, 21 and 101 each post only events of the mapped type.
            val exp = server.account(token)!!.freeExpire
            assertTrue(exp > System.currentTimeMillis() / 1000 && exp == XsApp.getInstance().freeTime)
            for ((pos, type) in listOf("18" to ReLoadChapterEvent::class, "21" to ListenBookEvent::class, "101" to ListenBookEvent::class)) {
                c.got.clear()
                post(RewardVideoCacheEvent(pos))
                assertTrue(c.got.isNotEmpty() && c.got.all { type.isInstance(it) })
            }
            assertTrue(SPUtils.getInstance().getBoolean("readDailyRestDialog" + AppConfig.getKeySuffix()))
            for (e in listOf(RewardVideoCacheEvent("103"), addTimeEvent())) {
                // readStartAd is removed before each event, so each one must write the window
                // again: 60000 ms of read time, ending about now + 60000 ms within 3 s.
                SPUtils.getInstance().remove("readStartAd")
                post(e)
                assertEquals(60000, SPUtils.getInstance().getInt("readStartAdRealReadTime"))
                assertEquals(System.currentTimeMillis() + 60000.0, SPUtils.getInstance().getLong("readStartAd").toDouble(), 3000.0)
            }
        } finally {
            EventBus.getDefault().unregister(c)
        }
    }

    @Test
    fun launchCountersOpenReadWindowOnSecondLaunch() {
        home("1")
        // The first launch records a first-launch time, clears firstlaunch and counts 1 without
        // opening a read window. The second launch counts 2 and sets the window about 2,700,000 ms
        // ahead.
        assertTrue(SPUtils.getInstance().getLong("firstLaunchTime") > 0)
        assertFalse(SPUtils.getInstance().getBoolean("firstlaunch", true))
        assertEquals(1, SPUtils.getInstance().getInt("launchCount"))
        assertFalse(SPUtils.getInstance().contains("readStartAd"))
        home("1")
        assertEquals(2, SPUtils.getInstance().getInt("launchCount"))
        assertEquals(System.currentTimeMillis() + 2_700_000.0, SPUtils.getInstance().getLong("readStartAd").toDouble(), 3000.0)
    }

    @Test
    fun backgroundReportsOnlineTimeAndForegroundShowsSplash() {
        val token = login()
        val h = home("1")
        // Reads the private listener list of the utilcode lifecycle singleton by reflection, to
        // check HomeAt is registered while alive and removed once destroyed.
        val impl = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl")
        val listeners = impl.getDeclaredField("mStatusListeners").apply { isAccessible = true }
            .get(impl.getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null)) as List<*>
        assertTrue(h in listeners)
        // A front time 90 s in the past makes onBackground report 90 seconds online and fetch the
        // shelf again.
        h.frontTime = System.currentTimeMillis() - 90_000
        h.onBackground(h)
        assertFalse(XsApp.getInstance().isForeground)
        assertEquals("90", calls(token, "onLineTime").last().params["seconds"])
        assertTrue(calls(token, "getShuJia").size >= 2)
        h.onForeground(h)
        assertTrue(XsApp.getInstance().isForeground && started(h).isEmpty())
        // An immediate return starts nothing. After backTime is moved 301 s earlier, returning
        // starts LaunchAt with PUSH_EXTRAS set to backToForeground.
        h.backTime -= 301_000
        h.onForeground(h)
        val i = started(h).single()
        assertEquals(LaunchAt::class.java.name, i.component!!.className)
        assertEquals("backToForeground", i.getStringExtra(LaunchAt.PUSH_EXTRAS))
        live.last().pause().stop().destroy()
        assertFalse(h in listeners)
    }
}
