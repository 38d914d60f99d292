/*
 * Robolectric tests cover splash, feed preload, reward video, full-screen video and banner ads,
 * checking activity lifetimes, toasts, bus events and the reportAd calls the server receives.
 * Before each test, shared preferences are cleared and an Events subscriber is registered on the
 * default EventBus; afterwards both are undone. mark stores the server request count at that
 * point, so reports() returns only this test's reportAd calls as "position:action" strings.
 * launch() sets AGREE_PRIVATE before building LaunchAt, and reward() builds RewardVideoActivity
 * with an adpos extra.
 */
package com.zalratec.vmnovel.vip

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.ads.MaxRewardedAd
import com.blankj.utilcode.util.SPUtils
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.zalratec.vmnovel.AppTest
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.ListenBookEvent
import com.zalratec.vmnovel.data.entity.RetroactiveEvent
import com.zalratec.vmnovel.data.entity.RewardVideoEvent
import com.zalratec.vmnovel.ui.activity.launch.LaunchAt
import com.zalratec.vmnovel.ui.activity.main.HomeAt
import com.zalratec.vmnovel.ui.activity.videoad.FullScreenVideoActivity
import com.zalratec.vmnovel.ui.activity.videoad.RewardVideoActivity
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.AdManagerADMOB
import com.zalratec.vmnovel.utils.manager.PrefsManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class AdTest : AppTest() {
    class Events {
        val got = mutableListOf<Any>()

        /**
         * Subscribing to Any receives every event posted on the default bus, in posting order.
         */
        @Subscribe
        fun on(e: Any) {
            got += e
        }
    }

    private val events = Events()
    private var mark = 0

    @Before
    fun listen() {
        clearSp()
        EventBus.getDefault().register(events)
        mark = server.requests.size
    }

    @After
    fun unlisten() {
        EventBus.getDefault().unregister(events)
        clearSp()
    }

    private fun reports() = server.requests.drop(mark).filter { it.call == "reportAd" }.map { it.params["position"] + ":" + it.params["action"] }

    private fun launch(): ActivityController<LaunchAt> {
        SPUtils.getInstance().put("AGREE_PRIVATE", true)
        return Robolectric.buildActivity(LaunchAt::class.java).setup()
    }

    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun reward(pos: String) =
        Robolectric.buildActivity(RewardVideoActivity::class.java, Intent().putExtra("adpos", pos)).setup()

    @Test
    fun splashApiAdShowsFourSecondsAndReportsShowAndClick() {
        val c = launch()
        val a = c.get()
        // The API splash image is visible and the activity is still open at 3.8 seconds.
        assertEquals(View.VISIBLE, a.binding.adImage.visibility)
        idleFor(3800)
        assertFalse(a.isFinishing)
        // The click alone, even a second later, does not finish LaunchAt; the pause/resume cycle
        // does, and starts HomeAt, with show then click reported for position 1.
        a.binding.adImage.performClick()
        idleFor(1000)
        assertFalse(a.isFinishing)
        c.pause().resume()
        assertTrue(a.isFinishing)
        assertEquals(HomeAt::class.java.name, nextStarted(a)!!.component!!.className)
        assertEquals(listOf("1:0", "1:1"), reports())
    }

    @Test
    fun splashWithoutAdLeavesAfterOneAndHalfSeconds() {
        // Without the api_splash entry, LaunchAt finishes between 1.4 and 1.6 seconds with the
        // image gone; the finally block puts the entry back for later tests.
        val saved = server.apiAds.remove("api_splash")!!
        try {
            val a = launch().get()
            idleFor(1400)
            assertFalse(a.isFinishing)
            idleFor(200)
            assertTrue(a.isFinishing)
            assertEquals(View.GONE, a.binding.adImage.visibility)
        } finally {
            server.apiAds["api_splash"] = saved
        }
        // kept is a copy of the position 1 slot, so the keys rewritten for SDK ids 2, 3 and 10 are
        // restored afterwards; every launch finishes within 1.6 seconds.
        val slot = server.adList.first { it["position"] == "1" }
        val kept = HashMap(slot)
        try {
            for (sdk in listOf(2, 3, 10)) {
                slot.putAll(mapOf("sdk_id" to sdk, "codes" to mapOf("$sdk" to "splash-$sdk")))
                val a = launch().get()
                idleFor(1600)
                assertTrue(a.isFinishing)
            }
        } finally {
            slot.putAll(kept)
        }
    }

    @Test
    fun launchPreloadsFeedsPerConfigAndQuota() {
        // With firstlaunch false, one launch lowers the 3-8-num quota from 2 to 1 and clears
        // isLoadingChapterCenter; with feedad_preload_switch 0 neither changes.
        SPUtils.getInstance().put("firstlaunch", false)
        val quota = SPUtils.getInstance("adConfig")
        quota.put("3-8-num", 2)
        AdManagerADMOB.isLoadingChapterCenter = true
        launch()
        idle()
        assertEquals(1, quota.getInt("3-8-num"))
        assertFalse(AdManagerADMOB.isLoadingChapterCenter)
        server.sysConf["feedad_preload_switch"] = 0
        try {
            AdManagerADMOB.isLoadingChapterCenter = true
            launch()
            idle()
            assertEquals(1, quota.getInt("3-8-num"))
            assertTrue(AdManagerADMOB.isLoadingChapterCenter)
        } finally {
            server.sysConf["feedad_preload_switch"] = 1
        }
    }

    @Test
    fun rewardVideoForFreeTimeGrantsFreeTimeOnClose() {
        boot()
        val h = host()
        // invoke writes bookId 1001 into the intent; the activity built from it toasts and
        // finishes at once.
        RewardVideoActivity.invoke(h, "10", 1001)
        val i = nextStarted(h)!!
        assertEquals(1001, i.getIntExtra("bookId", 0))
        val c = Robolectric.buildActivity(RewardVideoActivity::class.java, i).setup()
        assertEquals("即将进入免广告模式", toast())
        assertTrue(c.get().isFinishing)
        c.destroy()
        // freeExpire is compared with seconds, not milliseconds, and the app's adFreeExpireTime
        // must equal it; exactly one successful type 0 RewardVideoEvent is posted.
        val expire = server.account(PrefsManager.getUserToken())!!.freeExpire
        assertTrue(expire > System.currentTimeMillis() / 1000)
        assertEquals(expire, XsApp.getInstance().adFreeExpireTime)
        val e = events.got.filterIsInstance<RewardVideoEvent>().single()
        assertEquals(true to 0, e.isSuccess to e.type)
        assertEquals(listOf("10:2"), reports())
        // Destroying a reward for adpos 103 posts a RewardVideoEvent with isSuccess false.
        reward("103").destroy()
        assertEquals(false to 0, events.got.filterIsInstance<RewardVideoEvent>().last().let { it.isSuccess to it.type })
    }

    @Test
    fun failedLoadsCloseRetryOrTimeOut() {
        boot()
        // The first failing AdMob load finishes at once without loadTimeOut; the second stays open
        // after back and finishes with loadTimeOut only after 5 seconds.
        MobileAds.failNextLoad = true
        val failed = reward("104").get()
        assertTrue(failed.isFinishing)
        assertFalse(failed.loadTimeOut)
        MobileAds.failNextLoad = true
        val waiting = reward("104").get()
        waiting.onBackPressed()
        assertFalse(waiting.isFinishing)
        idleFor(5000)
        assertTrue(waiting.isFinishing && waiting.loadTimeOut)
        // Position 21 is switched to SDK 3 with a MAX code; the failed MAX load finishes after
        // about 2.1 seconds, loadTimeOut stays false, and destroy posts ListenBookEvent.
        FunUtils.getAdBean("21")!!.apply { sdk_id = 3; codes = mapOf("3" to "max-21") }
        MaxRewardedAd.failNextLoad = true
        val max = reward("21")
        assertFalse(max.get().isFinishing)
        idleFor(2100)
        assertTrue(max.get().isFinishing)
        idleFor(3000)
        assertFalse(max.get().loadTimeOut)
        max.destroy()
        assertTrue(events.got.last() is ListenBookEvent)
        assertEquals(listOf("104:2", "21:2", "21:0"), reports())
    }

    @Test
    fun fullScreenVideoTipAndCloseEvents() {
        boot()
        val h = host()
        // With adpos 10 the toast appears and the activity stays open; with from set to listenBook
        // or sign it finishes at once and its destroy posts the matching event.
        FullScreenVideoActivity.invoke(h, "10", 1001)
        val c = Robolectric.buildActivity(FullScreenVideoActivity::class.java, nextStarted(h)).setup()
        assertEquals("即将进入免广告模式", toast())
        assertFalse(c.get().isFinishing)
        for ((from, type) in listOf("listenBook" to ListenBookEvent::class.java, "sign" to RetroactiveEvent::class.java)) {
            val f = Robolectric.buildActivity(FullScreenVideoActivity::class.java, Intent().putExtra("from", from)).setup()
            assertTrue(f.get().isFinishing)
            f.destroy()
            assertTrue(type.isInstance(events.got.last()))
        }
    }

    @Test
    fun admobInitAndReaderBannerCallsBack() {
        // MobileAds is already initialized before the test body runs.
        assertTrue(MobileAds.initialized)
        boot()
        val box = FrameLayout(host())
        val got = mutableListOf<Boolean>()
        // loadReadBanner puts an AdView into the box and calls back true, then false on a forced
        // failure, reporting 4:2, 4:0 and 4:2.
        AdManagerADMOB.loadReadBanner(box, "4") { got += it }
        idle()
        assertTrue(box.getChildAt(0) is AdView)
        MobileAds.failNextLoad = true
        AdManagerADMOB.loadReadBanner(box, "4") { got += it }
        idle()
        assertEquals(listOf(true, false), got)
        assertEquals(listOf("4:2", "4:0", "4:2"), reports())
    }
}
