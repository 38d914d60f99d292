/*
 * Robolectric tests drive ReadAt through page taps, chapter buttons, purchases, menus, speech,
 * feed and banner ads, the shelf and the cache manager, against the server AppTest exposes. open()
 * runs a launch bootstrap only while app.sysInitBean is null, then applies a per-test edit to the
 * shared SysInitBean and starts ReadAt through its own starter so intent extras match the app.
 * View helpers walk the whole view tree to find widgets by text, and tap() sends a down/up pair at
 * a horizontal fraction of the page: 0.1 pages back, 0.9 forward, and 0.5 opens the menu or speech
 * controls. started() drains every pending started intent and returns the last one.
 */
package com.zalratec.vmnovel.reader

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.zalratec.vmnovel.AppTest
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.activity.read.readmore.SpeakDg
import com.zalratec.vmnovel.data.entity.AutoTurnPageEvent
import com.zalratec.vmnovel.data.entity.BookDetailResp
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.data.entity.Chapter
import com.zalratec.vmnovel.data.entity.ReadEvent
import com.zalratec.vmnovel.data.entity.SysInitBean
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.ui.activity.bookcache.BookCacheManageAt
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.ui.activity.launch.LaunchVM
import com.zalratec.vmnovel.ui.activity.read.ReadAt
import com.zalratec.vmnovel.ui.activity.read.dialog.BookEndDialog
import com.zalratec.vmnovel.ui.dialog.BookDetailDialog
import com.zalratec.vmnovel.ui.dialog.LoadingDialog
import com.zalratec.vmnovel.utils.FileUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.AdManagerTD
import com.zalratec.vmnovel.utils.manager.CacheManager
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.SettingManager
import com.zalratec.vmnovel.utils.manager.ShuqianManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

class ReaderTest : AppTest() {
    /**
     * Filled only while the test is registered on EventBus, which only the first test does, around
     * its opening steps.
     */
    private val events = ArrayList<ReadEvent>()

    @Subscribe
    fun on(e: ReadEvent) {
        events += e
    }

    private val app get() = XsApp.getInstance()
    /**
     * Account state the server holds for the current user token; the !! fails if the server has
     * none.
     */
    private fun acc() = server.account(PrefsManager.getUserToken())!!
    /**
     * Ids the server does not know give a null result, so a bare Book with that id and a fixed
     * name is built; loadFailCodes checks that name.
     */
    private fun book(id: Int): Books.Book = Gson().fromJson(BookApi.getInstance().getBookDetail(id).blockingFirst(), BookDetailResp::class.java).result
        ?: Books.Book().apply { book_id = id; book_name = "本地书" }

    /**
     * Calls nextStarted until it returns null and keeps the last, so older intents are discarded
     * and the next call sees only new starts; null means nothing was started since the previous
     * drain.
     */
    private fun started(): Intent? = generateSequence { nextStarted() }.lastOrNull()
    private fun startedName() = started()?.component?.className?.substringAfterLast('.')

    private fun open(id: Int = 1001, ch: String? = null, conf: SysInitBean.() -> Unit = {}): ReadAt {
        if (app.sysInitBean == null) {
            // The bootstrap clears preferences, runs LaunchVM's init and sys-init requests, resets
            // the server account to 100 coins with nothing bought or shelved, mirrors 100 coins in
            // the app, and loads the cost chapters.
            SPUtils.getInstance().clear()
            LaunchVM(app).run { initLaunch(); requestSysInit() }
            acc().apply { coin = 100; bought.clear(); shelf.clear() }
            app.setUserCoin(100)
            FunUtils.apiGetCostChapters()
        }
        // conf edits the shared SysInitBean in place, so a change stays in effect for later open
        // calls in the same test.
        app.sysInitBean.conf()
        // The host is built but not set up; it only serves as the Context for the starter.
        val host = Robolectric.buildActivity(Activity::class.java).get()
        if (ch == null) ReadAt.start(host, book(id), "test") else ReadAt.startWithChapter(host, book(id), "test", ch)
        return Robolectric.buildActivity(ReadAt::class.java, started()).setup().get().also { idle() }
    }

    /**
     * Depth-first with each parent before its children, so first { } returns the earliest match in
     * tree order.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private fun texts(v: View) = views(v).mapNotNull { (it as? TextView)?.text?.toString() }
    private fun find(v: View, text: String) = views(v).first { (it as? TextView)?.text?.toString() == text }
    private fun click(v: View, text: String) = find(v, text).performClick().also { idle() }
    private fun click(at: Activity, id: Int) = at.findViewById<View>(id).performClick().also { idle() }
    private fun tv(at: Activity, id: Int) = at.findViewById<TextView>(id)
    private fun shown(at: Activity, id: Int) = at.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Reads the page text from readView's first child.
     */
    private fun page(at: ReadAt) = (at.readView!!.getChildAt(0) as TextView).text.toString()
    private fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Down and up share one timestamp and sit at 10% of the height; fx alone picks the tap zone.
     */
    private fun tap(at: ReadAt, fx: Float) {
        val v = at.readView!!
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width * fx, v.height * .1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.width * fx, v.height * .1f, 0))
        idle()
    }

    /**
     * Taps toward the target at most 30 times, one page per tap, and stops as soon as
     * currentChapter matches, so a target more than 30 pages away is not reached.
     */
    private fun turnTo(at: ReadAt, ch: Int) = repeat(30) { if (at.currentChapter != ch) tap(at, if (ch > at.currentChapter) .9f else .1f) }

    private fun myCalls() = server.requests.filter { it.token == PrefsManager.getUserToken() }

    @Test
    fun opensBookCachesChapterAndShowsLoadFailure() {
        // Registered only for the opening so ReadEvents from the first load are captured,
        // including type 1 with num 1.
        EventBus.getDefault().register(this)
        val at = open()
        assertTrue(FileUtils.loadStringFromFile(FileUtils.getChapterPath(1001, 1))!!.contains("《星河问道》第1章。"))
        assertTrue(page(at).contains("《星河问道》第1章。"))
        assertTrue(myCalls().any { it.call == "getCatalog" && it.params["book_id"] == "1001" })
        // A LoadingDialog was shown during the load and is no longer showing.
        assertTrue(ShadowDialog.getShownDialogs().any { it is LoadingDialog && !it.isShowing })
        assertEquals(1, SettingManager.getInstance().getReadProgress(1001)[0])
        assertEquals("第1章", SPUtils.getInstance().getString("Read_Book_1001"))
        assertTrue(events.any { it.type == 1 && it.num == 1 })
        EventBus.getDefault().unregister(this)
        // Pointing BookApi at a port nothing listens on makes the next chapter fetch fail with a
        // toast and the fail panel; restoring server.url() lets refresh load chapter 2.
        BookApi.setBaseUrl("http://127.0.0.1:1/")
        click(at, R.id.tvNextChapter)
        assertEquals("读取内容失败，请检查网络", toast())
        assertTrue(shown(at, R.id.llLoadFail))
        BookApi.setBaseUrl(server.url())
        click(at, R.id.tvRefresh)
        assertFalse(shown(at, R.id.llLoadFail))
        assertTrue(page(at).contains("第2章。"))
    }

    @Test
    fun turnsPagesJumpsFromCatalogAndEndsBook() {
        val at = open()
        turnTo(at, 2)
        assertTrue(page(at).contains("《星河问道》第2章。"))
        // One tap back from chapter 2 lands on the last page of chapter 1, so index equals
        // pages.size - 1.
        tap(at, .1f)
        val pages = at.readView!!.pageFactory
        assertEquals(1, at.currentChapter)
        assertEquals(pages.pages.size - 1, pages.index)
        click(at, R.id.tvCatalog)
        // The catalog is a dialog; its RecyclerView is found by type in the dialog's decor view,
        // and position 2 opens chapter 3, so a row's position is its chapter minus one.
        val rv = views(dialogView()).first { it is RecyclerView } as RecyclerView
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(3, at.currentChapter)
        assertTrue(page(at).contains("第3章。"))
        assertEquals(3, SettingManager.getInstance().getReadProgress(1001)[0])
        click(at, R.id.tvCatalog)
        // Row 19 has to be scrolled into view before a holder exists for it.
        rv.scrollToPosition(19)
        idle()
        rv.findViewHolderForAdapterPosition(19)!!.itemView.performClick()
        idle()
        assertEquals(20, at.currentChapter)
        assertEquals(3, at.recommendBooks().size)
        // Paging forward from chapter 20 shows BookEndDialog, which lists each recommended book as
        // its name, two spaces, then the author.
        tap(at, .9f)
        val end = ShadowDialog.getLatestDialog() as BookEndDialog
        assertTrue(end.isShowing)
        assertTrue(texts(end.window!!.decorView).containsAll(at.recommendBooks().map { "${it.book_name}  ${it.author_name}" }))
    }

    @Test
    fun buysChapters() {
        // Chapter 6 opens on the purchase panel inside readView, whose buttons are found by text.
        val at = open(ch = "6")
        val rv = at.readView!!
        // The auto-buy label follows the stored setting, so the second click turns it back off.
        click(rv, "自动购买下一章：关")
        assertTrue(PrefsManager.isAutoBuy())
        click(rv, "自动购买下一章：开")
        // With zero coins the buy button opens VipAt instead of buying.
        app.setUserCoin(0)
        click(rv, "购买本章")
        assertEquals("VipAt", startedName())
        app.setUserCoin(100)
        // A paid purchase marks 1001/6 bought, lowers the server coin count, keeps the app's count
        // equal to it and shows the chapter text.
        click(rv, "购买本章")
        assertEquals("购买成功", toast())
        assertTrue(acc().bought.contains(1001 to 6))
        assertTrue(acc().coin < 100)
        assertEquals(acc().coin, app.getCoinCount())
        assertTrue(page(at).contains("第6章。"))
        turnTo(at, 7)
        // Chapter 7 is marked bought on the server and cost chapters reloaded, so the buy button
        // just shows the chapter and the coin count stays unchanged.
        acc().bought += 1001 to 7
        FunUtils.apiGetCostChapters()
        val coin = acc().coin
        click(rv, "购买本章")
        assertTrue(page(at).contains("第7章。"))
        assertEquals(coin, acc().coin)
        turnTo(at, 8)
        // Chapter 9 is owned already; after the batch purchase is confirmed, all ten chapters 8 to
        // 17 are owned and the app's coin count still matches the server.
        acc().bought += 1001 to 9
        click(rv, "批量购买")
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(acc().bought.containsAll((8..17).map { 1001 to it }))
        assertEquals(acc().coin, app.getCoinCount())
        assertTrue(page(at).contains("第8章。"))
    }

    @Test
    fun menuMoreMenuFontAndFullScreen() {
        val at = open()
        // A centre tap opens the menu; the idle second lets the download status load, reading 1 of
        // 20 chapters cached.
        tap(at, .5f)
        assertTrue(at.isMenuShowing && shown(at, R.id.llTopBar))
        idleFor(1000)
        assertEquals("已缓存 1/20 章", tv(at, R.id.tvDownloadStatus).text.toString())
        // Full screen hides the menu and top bar; a centre tap then brings up the full-screen menu
        // instead, and a right tap hides it.
        click(at, R.id.tvFullScreen)
        idleFor(1000)
        assertFalse(at.isMenuShowing || shown(at, R.id.llTopBar))
        tap(at, .5f)
        assertTrue(at.isMenuShowing && shown(at, R.id.iv_full_screen_menu))
        tap(at, .9f)
        assertFalse(at.isMenuShowing || shown(at, R.id.iv_full_screen_menu))
        // Chapters start at 1 and index at 0, so a sum of 1 means page 0 of chapter 1: the closing
        // tap did not turn the page.
        assertEquals(1, at.readView!!.pageFactory.index + at.currentChapter)
        assertEquals("默认字体>", tv(at, R.id.tvFontSet).text.toString())
        click(at, R.id.tvFontSet)
        // Item 1 of the font dialog picks serif; both the label text and the label's own typeface
        // change.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("衬线字体>", tv(at, R.id.tvFontSet).text.toString())
        assertSame(Typeface.SERIF, tv(at, R.id.tvFontSet).typeface)
        // Opens the More popup, then clicks an entry by text in the app's latest PopupWindow.
        fun more(item: String) {
            click(at, R.id.tvMore)
            click(shadowOf(app).latestPopupWindow.contentView, item)
        }
        more("添加书签")
        assertEquals("已加入书签", toast())
        // The bookmark is saved for chapter 1, and the popup closes after the click.
        assertEquals(1, ShuqianManager.getInstance().getBookmarks(1001).single().chapter)
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        more("反馈")
        assertEquals("FeedbackAt", startedName())
        // The details entry starts an intent with bookId 1001 and finishes the reader.
        more("书籍详情")
        assertEquals(1001, started()!!.getIntExtra("bookId", 0))
        assertTrue(at.isFinishing)
    }

    @Test
    fun speaksAndOpensSpeechControls() {
        val at = open()
        // tvListen creates a TextToSpeech; its init listener is fired by hand with SUCCESS, after
        // which the idle loop speaks from chapter 1 through chapter 5 text and leaves the reader
        // on chapter 6, with the engine stopped while readView still reports speaking.
        click(at, R.id.tvListen)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
        assertTrue(tts.spokenTextList.first().contains("《星河问道》第1章。") && tts.spokenTextList.last().contains("第5章。"))
        assertEquals(6, at.currentChapter)
        assertTrue(tts.isStopped && at.readView!!.isSpeaking)
        // While speaking, a centre tap starts ListenBookAt with the default appID; with appID
        // aiquxs it shows SpeakDg instead, and the value is set back at the end because
        // FunUtils.appID is shared by later tests.
        tap(at, .5f)
        assertEquals("ListenBookAt", startedName())
        FunUtils.appID = "aiquxs"
        tap(at, .5f)
        assertTrue(ShadowDialog.getLatestDialog() is SpeakDg)
        // The 15-minute option sets 15 minutes of speaking time left and closes the dialog with
        // speaking still on.
        click(dialogView(), "15分钟后关闭")
        assertEquals(15, at.readView!!.getLeftSpeakingTime())
        assertTrue(at.readView!!.isSpeaking && !ShadowDialog.getLatestDialog().isShowing)
        idleFor(300)
        tap(at, .5f)
        val dg = ShadowDialog.getLatestDialog()
        assertTrue(dg is SpeakDg && dg.isShowing)
        click(dialogView(), "从本页重新朗读")
        assertTrue(at.readView!!.isSpeaking && !dg.isShowing)
        idleFor(300)
        tap(at, .5f)
        click(dialogView(), "退出朗读")
        assertFalse(at.readView!!.isSpeaking || ShadowDialog.getLatestDialog().isShowing)
        // tvListen starts speaking when idle, and while speaking it opens the controls rather than
        // stopping.
        click(at, R.id.tvListen)
        assertTrue(at.readView!!.isSpeaking)
        click(at, R.id.tvListen)
        click(dialogView(), "退出朗读")
        assertFalse(at.readView!!.isSpeaking)
        FunUtils.appID = "vmnovel"
    }

    @Test
    fun feedAdPagesFollowAutoTurn() {
        // Rewrites the position 9 ad slot in place with an SDK id and a single code entry.
        fun slot(sdk: Int, code: String = "8") = app.sysInitBean.ad_list.first { it.position == "9" }.run { sdk_id = sdk; codes = mapOf(code to "c") }
        val at = open { slot(10, "10") }
        val td = AdManagerTD.feedRequests["9"] ?: 0
        // The position 9 quota in the adConfig preferences starts at 2; by the end it is 0.
        val cfg = SPUtils.getInstance("adConfig").apply { put("9-8-num", 2) }
        tap(at, .5f)
        // Auto-turn is turned on from the menu, and after the next centre tap item 0 of the dialog
        // is chosen.
        click(at, R.id.tvAutoTurn)
        tap(at, .5f)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // Checks the current page type together with ReadAt.autoTurnDelay after waiting; in this
        // run every non-zero page type pairs with 3000 and type 0 with 10000.
        fun next(ms: Long, type: Int, delay: Int) {
            idleFor(ms)
            assertEquals(type to delay, at.readView!!.pageFactory.current!!.type to ReadAt.autoTurnDelay)
        }
        // After 20 seconds the chapter end shows page type 7 with SDK 10, and one more feed
        // request is counted for position 9.
        next(20000, 7, 3000)
        assertTrue(at.isChapterEnd)
        assertEquals(td + 1, AdManagerTD.feedRequests["9"])
        slot(8)
        next(3000, 0, 10000)
        next(10000, 10, 3000)
        slot(3)
        next(3000, 0, 10000)
        next(10000, 3, 3000)
        assertEquals(0, cfg.getInt("9-8-num"))
        // AutoTurnPageEvent(0) stops auto-turning; paging back hides the continue button, paging
        // forward shows the ad container with continue and free-ad, and continue hides them on
        // chapter 4.
        EventBus.getDefault().post(AutoTurnPageEvent(0))
        assertFalse(at.readView!!.isAutoTurning())
        tap(at, .1f)
        assertFalse(shown(at, R.id.tvContinueRead))
        tap(at, .9f)
        assertTrue(shown(at, R.id.flViewContainer) && shown(at, R.id.tvContinueRead) && shown(at, R.id.llFreeAd))
        click(at, R.id.tvContinueRead)
        assertFalse(shown(at, R.id.flViewContainer) || shown(at, R.id.llFreeAd))
        assertEquals(4, at.currentChapter)
    }

    @Test
    fun showsBannerAdsAndAdDialogs() {
        // m and n are report counts taken in advance, so only reports made after each mark are
        // checked.
        val m = server.reports.size
        // With the next AdMob load failing and tag none, the position 4 area still holds an
        // AdView, and merchant 8 reports actions 2, 2, 0 for that position.
        MobileAds.failNextLoad = true
        val sdk = open { ad_list.first { it.position == "4" }.tag_id = "none" }
        assertTrue(views(sdk.findViewById(R.id.flAdSdk)).any { it is AdView })
        assertEquals(listOf("2", "2", "0"), server.reports.drop(m).filter { it["merchant"] == "8" && it["position"] == "4" }.map { it["action"] })
        val n = server.reports.size
        // With tag api_banner a merchant other than 8 reports action 0, and the AlertDialog shown
        // leads to an intent with adpos 103.
        val at = open { ad_list.first { it.position == "4" }.tag_id = "api_banner" }
        assertTrue(server.reports.drop(n).any { it["position"] == "4" && it["action"] == "0" && it["merchant"] != "8" })
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("103", started()!!.getStringExtra("adpos"))
        // Clicking the bottom banner starts an intent with bookId 1001 and reports action 1 for
        // position 4.
        click(at, R.id.ivBottomBanner)
        assertEquals(1001, started()!!.getIntExtra("bookId", 0))
        assertTrue(server.reports.drop(n).any { it["position"] == "4" && it["action"] == "1" })
        click(at, R.id.llFreeAd)
        assertEquals("10", started()!!.getStringExtra("adpos"))
        // readStartAd is set an hour ahead before four next-chapter clicks; the dialog that
        // follows leads to adpos 19.
        SPUtils.getInstance().put("readStartAd", System.currentTimeMillis() + 3_600_000)
        repeat(4) { click(at, R.id.tvNextChapter) }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("19", started()!!.getStringExtra("adpos"))
    }

    @Test
    fun addsToShelfDetailDialogAndCacheManager() {
        val at = open()
        // The book goes onto the server shelf, and an AlertDialog confirms it is there.
        click(at, R.id.tvAddShelf)
        assertEquals(listOf(1001), acc().shelf)
        assertEquals("《星河问道》已在书架中，可随时从书架继续阅读", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Progress saved for 1002 at chapter 3 makes the reader opened from the detail dialog
        // start at chapter 3.
        SettingManager.getInstance().saveReadProgress(1002, 3, 0, 0)
        DetailAt.start(at, 1002, "test")
        Robolectric.buildActivity(DetailAt::class.java, started()).setup()
        idle()
        val dg = ShadowDialog.getLatestDialog() as BookDetailDialog
        dg.findViewById<View>(R.id.tv_join).performClick()
        idle()
        assertEquals("已加入书架", dg.findViewById<TextView>(R.id.tv_join).text.toString())
        assertEquals(listOf(1001, 1002), acc().shelf)
        dg.findViewById<View>(R.id.tvRead).performClick()
        val second = Robolectric.buildActivity(ReadAt::class.java, started()).setup().get()
        idle()
        assertEquals(1002 to 3, second.book.book_id to second.currentChapter)
        // 1003 is added to shuJiaList, yet only the two opened books are listed, 1002 first.
        app.shuJiaList.add(book(1003))
        val cache = Robolectric.buildActivity(BookCacheManageAt::class.java).setup().get()
        idle()
        val rv = cache.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(listOf("长夜行", "星河问道"), (0 until rv.childCount).map { texts(rv.getChildAt(it))[0] })
        rv.getChildAt(0).performClick()
        assertEquals(1002, (started()!!.getSerializableExtra("BOOK") as Books.Book).book_id)
        // Deleting row 0 empties 1002's cache and leaves one row; 全部删除 clears the rest, including
        // 1001's cache.
        rv.getChildAt(0).findViewById<View>(R.id.tvDelete).performClick()
        assertEquals(0L, FileUtils.getBookCacheSize(1002))
        assertEquals(1, rv.adapter!!.itemCount)
        click(cache.window.decorView, "全部删除")
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(0L, FileUtils.getBookCacheSize(1001))
        // A new cache manager with nothing cached shows the empty tip and container.
        val none = Robolectric.buildActivity(BookCacheManageAt::class.java).setup().get()
        assertEquals("您还没有缓存记录哦", tv(none, R.id.tvTips).text.toString())
        assertTrue(shown(none, R.id.mNoNetContainer))
    }

    @Test
    fun chapterBoundsAndSavedProgress() {
        // A requested chapter above the catalog clamps to 20; the plain open returns there from
        // saved progress, and chapter 0 clamps up to 1.
        assertEquals(20, open(ch = "99").currentChapter)
        assertEquals(20, open().currentChapter)
        val at = open(ch = "0")
        assertEquals(1, at.currentChapter)
        click(at, R.id.tvPreChapter)
        assertEquals("没有上一页啦", toast())
        // One forward tap saves progress, so reopening restores chapter 1 at page index 1.
        tap(at, .9f)
        assertEquals(1 to 1, open().let { it.currentChapter to it.readView!!.pageFactory.index })
    }

    @Test
    fun payTypesGateChapterChanges() {
        // With app_pay_type 4 and auto-buy on, next from chapter 5 buys chapter 7 but not chapter
        // 6.
        val at = open(ch = "5") { sys_conf.app_pay_type = 4 }
        PrefsManager.setAutoBuy(true)
        click(at, R.id.tvNextChapter)
        assertTrue(acc().bought.contains(1001 to 7))
        assertFalse(acc().bought.contains(1001 to 6))
        PrefsManager.setAutoBuy(false)
        // With auto-buy off and no coins, next shows the low-balance toast and opens VipAt.
        app.setUserCoin(0)
        click(at, R.id.tvNextChapter)
        assertEquals("书币不足，请尽快充值", toast())
        assertEquals("VipAt", startedName())
        // Pay type 2 sends both chapter buttons and the panel button to VipAt; with isVip set none
        // of them starts anything, and the final null shows the last previous click did not
        // either.
        app.sysInitBean.sys_conf.app_pay_type = 2
        click(at, R.id.tvPreChapter)
        assertEquals("VipAt", startedName())
        click(at.readView!!, "开通VIP免费读")
        assertEquals("VipAt", startedName())
        XsApp.isVip = true
        click(at, R.id.tvNextChapter)
        click(at, R.id.tvPreChapter)
        click(at.readView!!, "开通VIP免费读")
        XsApp.isVip = false
        click(at, R.id.tvPreChapter)
        assertEquals(null, started())
    }

    @Test
    fun loadFailCodes() {
        // Unknown book 2999 shows the fallback name, the read-failure toast, the menu and the fail
        // panel.
        val unknown = open(2999)
        assertEquals("读取内容失败，请检查网络", toast())
        assertTrue(unknown.isMenuShowing && shown(unknown, R.id.llLoadFail))
        assertEquals("本地书", tv(unknown, R.id.tvBookName).text.toString())
        // A back tap on the first page of chapter 1 gives the no-previous-page toast.
        tap(open(), .1f)
        assertEquals("没有上一页啦", toast())
        // Book -5 has a saved catalog and chapter file, so its text loads from local storage; next
        // from its only chapter gives a toast.
        CacheManager.getInstance().saveCatalogs(-5, listOf(Chapter().apply { _id = 1; chapter_name = "序" }))
        FileUtils.save(FileUtils.getChapterPath(-5, 1), "本地文字")
        val local = open(-5)
        assertTrue(page(local).contains("本地文字"))
        click(local, R.id.tvNextChapter)
        assertEquals("没有下一页啦", toast())
        // Next from chapter 20 creates bookEndDialog once; a second click reuses the same instance
        // and it stays shown.
        val end = open(ch = "20")
        click(end, R.id.tvNextChapter)
        val dialog = end.bookEndDialog
        assertNotNull(dialog)
        click(end, R.id.tvNextChapter)
        assertSame(dialog, end.bookEndDialog)
        assertTrue(dialog!!.isShowing)
    }
}
