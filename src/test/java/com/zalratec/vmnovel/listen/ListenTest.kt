/*
 * Robolectric tests drive the listen-book screen, the audio player detail screen and the audio
 * history list against AppTest's server, asserting on views, toasts, started intents and bus
 * traffic. A Seen subscriber is registered on the default EventBus as each test instance is built,
 * and it records every SpeakEvent as a "type:num" string so tests can check what the screens post.
 * close() unregisters it, tears down every ActivityController collected in opened, then clears the
 * PlayerManager singleton so player state does not carry into the next test. book(), open() and
 * listen() fetch data through BookApi, seed catalog and progress, and start a screen from a plain
 * host activity the way the app does.
 */
package com.zalratec.vmnovel.listen

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.zalratec.vmnovel.AppTest
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.audioHistory.AudioHistoryAt
import com.zalratec.vmnovel.data.entity.*
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.module.common.helper.time.TimeHelper
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.ui.activity.detail.PlayerBackDg
import com.zalratec.vmnovel.ui.activity.detail.PlayerDetailAt
import com.zalratec.vmnovel.ui.activity.read.ReadAt
import com.zalratec.vmnovel.ui.activity.read.listen.ListenBookAt
import com.zalratec.vmnovel.ui.dialog.ExitConfirmDialog
import com.zalratec.vmnovel.utils.manager.CacheManager
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.SettingManager
import com.zalratec.vmnovel.utils.player.PlayerManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class ListenTest : AppTest() {
    /**
     * Keeps SpeakEvents in arrival order, so tests compare either whole lists or only the tail,
     * and events from screen startup stay visible.
     */
    class Seen {
        val speak = mutableListOf<String>()
        @Subscribe fun on(e: SpeakEvent) { speak += "${e.type}:${e.num}" }
    }

    /**
     * Registration happens when the instance is constructed, and JUnit builds a new instance per
     * test method, so each test sees only its own events; the unregister in close() must match it
     * or the default bus keeps a stale subscriber.
     */
    private val seen = Seen().also { EventBus.getDefault().register(it) }
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun close() {
        EventBus.getDefault().unregister(seen)
        // Controllers a test already destroyed itself are skipped so their lifecycle is not driven
        // twice.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // PlayerManager is a shared singleton; clearing it resets the chapter and playing state
        // that the player tests assert on.
        PlayerManager.getInstance().clear()
    }

    /**
     * Blocks on the first emission of the BookApi call and parses it; the !! makes a missing
     * result fail right here rather than in a later assertion.
     */
    private fun book(id: Int) = Gson().fromJson(BookApi.getInstance().getBookDetail(id).blockingFirst(), BookDetailResp::class.java).result!!

    /**
     * The start lambda calls the screen's own starter on a set-up host, and the intent it
     * produced, taken with nextStarted, builds the target, so the extras are exactly what the
     * starter writes; the controller goes into opened for teardown.
     */
    private fun <T : Activity> open(c: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return Robolectric.buildActivity(c, nextStarted(host)).also { opened += it }.setup().get()
    }

    private fun listen(chapter: Int): ListenBookAt {
        val b = book(1001)
        // Catalog and saved progress must exist before the screen is created, because ListenBookAt
        // reads them at startup; chapter becomes the saved chapter with page and offset 0.
        CacheManager.getInstance().saveCatalogs(1001, Gson().fromJson(BookApi.getInstance().getCatalog(1001).blockingFirst(), CatalogResp::class.java).result!!)
        SettingManager.getInstance().saveReadProgress(1001, chapter, 0, 0)
        // idleFor(500) lets delayed startup work finish before any assertion runs.
        return open(ListenBookAt::class.java) { ListenBookAt.start(it, b) }.also { idleFor(500) }
    }

    /**
     * Only laid-out positions have a holder; an off-screen position returns null and the !! fails.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView as TextView

    /**
     * Compares by the resource id the play button's drawable was created from, so the icon state
     * can be checked against R.drawable ids.
     */
    private fun icon(a: Activity) = shadowOf(a.findViewById<ImageView>(R.id.iv_play).drawable).createdFromResId

    @Test
    fun listenBookFollowsChaptersPlayAndReader() {
        // Saved chapter 20 of a 20-row catalog puts the highlight on row 19, the last adapter
        // position, and startup posts exactly one SpeakEvent, 100:0.
        val a = listen(20)
        assertEquals("星河问道", a.findViewById<TextView>(R.id.tv_title).text)
        val rv = a.findViewById<RecyclerView>(R.id.rv_catalog)
        assertEquals(20, rv.adapter!!.itemCount)
        assertEquals(Color.parseColor("#FF6B4E"), row(rv, 19).currentTextColor)
        assertEquals(listOf("100:0"), seen.speak)
        // At the last chapter next only shows a toast and posts nothing; previous does post, with
        // num 19.
        a.findViewById<TextView>(R.id.iv_play_next).performClick()
        assertEquals("没有下一章", toast())
        a.findViewById<TextView>(R.id.iv_playPrevious).performClick()
        assertEquals("101:19", seen.speak.last())
        // The play button toggles: the first click shows ic_play and the second ic_play_pause, and
        // the last two events recorded are 0:0 then 5:0.
        a.findViewById<ImageView>(R.id.iv_play).performClick()
        assertEquals(R.drawable.ic_play, icon(a))
        a.findViewById<ImageView>(R.id.iv_play).performClick()
        assertEquals(R.drawable.ic_play_pause, icon(a))
        assertEquals(listOf("0:0", "5:0"), seen.speak.takeLast(2))
        // ReadEvents from the bus drive the icon: type 4 switches to ic_play, type 3 back to
        // ic_play_pause, and type 2 yields the 1:0 then 100:0 pair checked below.
        EventBus.getDefault().post(ReadEvent(4, 0))
        assertEquals(R.drawable.ic_play, icon(a))
        EventBus.getDefault().post(ReadEvent(3, 0))
        assertEquals(R.drawable.ic_play_pause, icon(a))
        EventBus.getDefault().post(ReadEvent(2, 0))
        assertEquals(listOf("1:0", "100:0"), seen.speak.takeLast(2))
        // ReadEvent(1, 1) moves the screen to chapter 1; the idle gives the catalog time to redraw
        // so row 0 carries the highlight colour.
        EventBus.getDefault().post(ReadEvent(1, 1))
        idleFor(500)
        assertEquals(1, a.currentChapter)
        assertEquals(Color.parseColor("#FF6B4E"), row(rv, 0).currentTextColor)
        // From chapter 1 previous is refused with a toast, while next posts 101:2.
        a.findViewById<TextView>(R.id.iv_playPrevious).performClick()
        assertEquals("没有上一章", toast())
        a.findViewById<TextView>(R.id.iv_play_next).performClick()
        assertEquals("101:2", seen.speak.last())
        a.findViewById<TextView>(R.id.tvLook).performClick()
        assertEquals(ReadAt::class.java.name, nextStarted(a)!!.component!!.className)
        // Leaving with back posts a type 1 SpeakEvent with num 0.
        a.onBackPressed()
        assertEquals("1:0", seen.speak.last())
    }

    @Test
    fun sleepTimerCountsDownReplacesAndStopsSpeechAtZero() {
        // Item 0 of the timer dialog posts 4:15 and, after one idle, the label reads 14 : 59, one
        // second short of the 15 in the event.
        val a = listen(3)
        val clock = a.findViewById<TextView>(R.id.tv_clock)
        clock.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        assertEquals("4:15" to "14 : 59", seen.speak.last() to clock.text)
        // A type 4 SpeakEvent from outside replaces the running countdown: 65 shows as 1 : 04 :
        // 59, so an hour field appears once the value passes 60.
        EventBus.getDefault().post(SpeakEvent(4, 65))
        idle()
        assertEquals("1 : 04 : 59", clock.text)
        // With 1, one idle second brings the label to 00 : 58; 58 more seconds reach zero, where
        // the label returns to its caption and a 0:0 event is posted.
        EventBus.getDefault().post(SpeakEvent(4, 1))
        idleFor(1000)
        assertEquals("00 : 58", clock.text)
        idleFor(58000)
        assertEquals("定时关闭", clock.text)
        assertEquals("0:0", seen.speak.last())
        // A type 4 with num 0 does not restart a countdown: two seconds later the label still
        // shows the caption.
        EventBus.getDefault().post(SpeakEvent(4, 0))
        idleFor(2000)
        assertEquals("4:0", seen.speak.last())
        assertEquals("定时关闭", clock.text)
    }

    @Test
    fun listenBookWithoutBookFinishes() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The intent carries no book extra, so the screen finishes during setup.
        val a = Robolectric.buildActivity(ListenBookAt::class.java, Intent(host, ListenBookAt::class.java)).also { opened += it }.setup().get()
        assertTrue(a.isFinishing)
    }

    /**
     * Registers two 600 000 ms media entries with no preparation delay for the audio URLs book
     * 1012 uses, so the shadow player can prepare them; the detail screen opened with flag 1
     * starts the intent used to build PlayerDetailAt.
     */
    private fun player(): PlayerDetailAt {
        (1..2).forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/audio_1012_$it.mp3"), ShadowMediaPlayer.MediaInfo(600_000, 0)) }
        val detail = open(DetailAt::class.java) { DetailAt.start(it, 1012, "test", 1) }
        return Robolectric.buildActivity(PlayerDetailAt::class.java, nextStarted(detail)).also { opened += it }.setup().get().also { idleFor(100) }
    }

    @Test
    fun playerDetailPlaysPausesAndFollowsEventsAndCalls() {
        val a = player()
        val pm = PlayerManager.getInstance()
        assertEquals("山海夜话", a.viewModel.book!!.book_name)
        assertEquals(10, a.findViewById<RecyclerView>(R.id.rvDetail).adapter!!.itemCount)
        // ListenBookEvent starts playback at chapter id 1 and records book 1012 as the only audio
        // history entry.
        EventBus.getDefault().post(ListenBookEvent())
        idle()
        assertTrue(pm.isPlaying())
        assertEquals(1, pm.chapter!!._id)
        assertEquals(listOf(1012), PrefsManager.getAudioHistory().map { it.book_id })
        // Call state changes go through the shadow TelephonyManager: ringing pauses and idle
        // resumes playback that the call paused.
        val phone = shadowOf(a.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertFalse(pm.isPlaying())
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertTrue(pm.isPlaying())
        // A speed event on RxBus is stored under audio_speed and as the view model's chosen
        // position.
        RxBus.getDefault().post(PlayerSpeedEvent(1.5f, 2))
        assertEquals(1.5f, SPUtils.getInstance().getFloat("audio_speed"))
        assertEquals(2, a.viewModel.speedChoicePos)
        // PlayerTimerEvent(1, 0) stops playback, and a later idle call state does not restart it,
        // since this pause did not come from a call.
        RxBus.getDefault().post(PlayerTimerEvent(1, 0))
        assertFalse(pm.isPlaying())
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertFalse(pm.isPlaying())
        // Clicking row 1 of the chapter list switches playback to chapter id 2.
        a.findViewById<RecyclerView>(R.id.rvDetail).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals(2, pm.chapter!!._id)
        // After PlayerTimerEvent(2, 1) playback is still on at 59 seconds and off by 60.
        RxBus.getDefault().post(PlayerTimerEvent(2, 1))
        idleFor(59_000)
        assertTrue(pm.isPlaying())
        idleFor(1_000)
        assertFalse(pm.isPlaying())
        (opened.last() as ActivityController<PlayerDetailAt>).newIntent(Intent().putExtra("BOOK_ID", 1001))
        // newIntent with BOOK_ID 1001 reloads the book on the same activity and leaves no current
        // chapter.
        assertEquals("星河问道", a.viewModel.book!!.book_name)
        assertNull(pm.chapter)
        // Once this instance is destroyed and a new player is playing, ringing leaves the old
        // instance's pausedByCall false, so the destroyed screen no longer reacts to call state.
        opened.last().pause().stop().destroy()
        player()
        EventBus.getDefault().post(ListenBookEvent())
        idle()
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertFalse(a.pausedByCall)
    }

    @Test
    fun playerDetailShowsErrorAndRetries() {
        val a = open(PlayerDetailAt::class.java) { PlayerDetailAt(it, 9999) }
        // Counts getBookDetail requests for book 9999 on the server, so the retry click is shown
        // to cause exactly one more.
        val tries = { server.requests.count { it.call == "getBookDetail" && it.params["book_id"] == "9999" } }
        val n = tries()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llError).visibility)
        a.findViewById<View>(R.id.tvRetry).performClick()
        assertEquals(n + 1, tries())
    }

    @Test
    fun playerBackUsesExitDialogOnlyOnTheDaySavedElseBackDialog() {
        var a = player()
        // With no like_submit_time saved, back shows PlayerBackDg, and dismissing it finishes the
        // screen.
        a.onBackPressed()
        val dg = ShadowDialog.getLatestDialog()
        assertTrue(dg is PlayerBackDg)
        dg.dismiss()
        idle()
        assertTrue(a.isFinishing)
        // Saving today's date under like_submit_time makes back show ExitConfirmDialog instead;
        // its positive button finishes the screen.
        SPUtils.getInstance().put("like_submit_time", TimeHelper.getToday())
        a = player()
        a.onBackPressed()
        val exit = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(exit is ExitConfirmDialog)
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
        a = player()
        // PlayerBackEvent(1) on RxBus finishes the screen without any dialog.
        RxBus.getDefault().post(PlayerBackEvent(1))
        assertTrue(a.isFinishing)
    }

    @Test
    fun audioHistoryListsDeletesOpensClearsAndGoesToBookCity() {
        // 1012 is added before 1001, yet 1001 is at position 0, so the newest entry is listed
        // first.
        listOf(1012, 1001).forEach { PrefsManager.addAudioHistory(book(it)) }
        val tabs = mutableListOf<Int>()
        // HomeTabEvent posts are collected from RxBus; the subscription is disposed before the
        // final check so it does not outlive the test.
        val d = RxBus.getDefault().toObservable(HomeTabEvent::class.java).subscribe { tabs += it.tab }
        val a = open(AudioHistoryAt::class.java) { AudioHistoryAt.invoke(it) }
        idleFor(100)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("星河问道", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_bookName).text)
        // Deleting row 0 removes 1001 from stored history at once.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvDel).performClick()
        assertEquals(listOf(1012), PrefsManager.getAudioHistory().map { it.book_id })
        idleFor(100)
        // Clicking the remaining row starts DetailAt with bookId 1012 and isPlayer 1.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = nextStarted(a)!!
        assertEquals(DetailAt::class.java.name, detail.component!!.className)
        assertEquals(1012, detail.getIntExtra("bookId", 0))
        assertEquals(1, detail.getIntExtra("isPlayer", 0))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvDel).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutNoData).visibility)
        // History is re-added while the screen is open, and the pause/resume cycle reloads it, so
        // the clear action below has something to remove.
        PrefsManager.addAudioHistory(book(1001))
        opened.last().pause().resume()
        val title = a.findViewById<ViewGroup>(R.id.tvTitle)
        // The title bar is a ViewGroup of TextViews; the heading is the first non-empty one and
        // the clear action is found by its text.
        val texts = (0 until title.childCount).mapNotNull { title.getChildAt(it) as? TextView }
        assertEquals("音频历史记录", texts.first { it.text.isNotEmpty() }.text)
        texts.first { it.text == "清空" }.performClick()
        assertTrue(PrefsManager.getAudioHistory().isEmpty())
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutNoData).visibility)
        // tvbutton posts HomeTabEvent.TAB_SHUCHENG and finishes the screen.
        a.findViewById<TextView>(R.id.tvbutton).performClick()
        d.dispose()
        assertEquals(listOf(HomeTabEvent.TAB_SHUCHENG), tabs)
        assertTrue(a.isFinishing)
    }
}
