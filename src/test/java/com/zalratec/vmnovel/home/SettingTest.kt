/*
 * Tests SettingAt under style "1": rows that open web pages, the about and account-closing pages,
 * the version check, clearing the image cache, hidden diagnostics revealed by rapid taps, and
 * logout. setting applies the config and keeps the activity in at, so each test can drain the
 * intents it launched. dialog returns the newest AlertDialog shown, which is used for the update
 * prompt and the cache-clear confirmation.
 */
package com.zalratec.vmnovel.home

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.config.AgreementLinks
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.ui.activity.about.AboutUsAt
import com.zalratec.vmnovel.ui.activity.logout.LogOutAt
import com.zalratec.vmnovel.ui.activity.settings.SettingAt
import com.zalratec.vmnovel.ui.activity.website.WebsiteAt
import com.zalratec.vmnovel.utils.manager.PrefsManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SettingTest : HomeBase() {
    private lateinit var at: SettingAt

    private fun setting() = conf("1").let { start(SettingAt::class.java).also { at = it }.binding }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun rowsOpenPagesAndCheckUpdate() {
        val b = setting()
        // Each row opens WebsiteAt with this url and title. The VIP agreement title is expected
        // with a trailing space.
        val pages = listOf(b.itemUserAgreement to listOf(AgreementLinks.userAgreementUrl(), "用户协议"),
            b.itemPrivacy to listOf(AgreementLinks.privacyPolicyUrl(), "隐私政策"),
            b.itemVipAgreement to listOf(AgreementLinks.memberAgreementUrl(), "会员协议 "),
            b.itemHelp to listOf(at.getString(R.string.HELP_URL), "帮助"))
        for ((v, page) in pages) {
            v.performClick()
            val i = started(at).single()
            assertEquals(WebsiteAt::class.java.name, i.component!!.className)
            assertEquals(page, listOf(i.getStringExtra("url"), i.getStringExtra("title")))
        }
        // The VIP agreement row is hidden, yet its click listener still works through
        // performClick.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(b.itemUserAgreement, b.itemPrivacy, b.itemVipAgreement).map { it.visibility })
        b.itemAbout.performClick()
        b.itemLogOut.performClick()
        assertEquals(listOf(AboutUsAt::class.java.name, LogOutAt::class.java.name), started(at).map { it.component!!.className })
        b.itemVersion.performClick()
        assertEquals("已是最新版本", toast())
        // version_code 99 brings up the update dialog. It is set back to 1 right after the click,
        // before the assertion, so a failure cannot leave it raised.
        server.version["version_code"] = 99
        b.itemVersion.performClick()
        server.version["version_code"] = 1
        assertTrue(dialog().isShowing)
    }

    @Test
    fun clearCacheAsksThenClears() {
        // Glide is torn down so it is rebuilt for this test. A 3000-byte file in Glide's default
        // internal cache directory serves as cache content to be cleared.
        Glide.tearDown()
        val file = File(File(XsApp.getInstance().cacheDir, InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR).apply { mkdirs() }, "a.0")
        file.writeBytes(ByteArray(3000))
        val b = setting()
        val before = b.itemClearCache.desc
        b.itemClearCache.performClick()
        // The first tap only asks for confirmation; the file is deleted only after the positive
        // button and idle().
        assertTrue(file.exists())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(file.exists())
        assertEquals("缓存已清理", toast())
        assertNotEquals(before, b.itemClearCache.desc)
    }

    @Test
    fun quickTapsOnUserIdShowDiagnostics() {
        val b = setting()
        repeat(5) { b.tvUserId.performClick() }
        // Shifting the five recorded tap times 2500 ms into the past ages them out. Four fresh
        // taps then show nothing, and the fifth reveals the device id and the appId line.
        at.viewModel.clickList.replaceAll { it - 2500 }
        repeat(4) { b.tvUserId.performClick() }
        assertFalse(b.tvUserId.text.contains("设备号"))
        b.tvUserId.performClick()
        assertTrue(b.tvUserId.text.contains("设备号：" + BookApi.getDeviceId()) && b.tvUserId.text.contains("appId：vmnovel"))
        // Once the diagnostics are shown, the click listener is removed.
        assertFalse(b.tvUserId.hasOnClickListeners())
    }

    @Test
    fun logoutSwitchesToNewGuest() {
        val token = login()
        val b = setting()
        assertEquals(View.VISIBLE, b.tvLogout.visibility)
        b.tvLogout.performClick()
        idle()
        assertEquals("退出登录", toast())
        // Logout deletes the old account on the server and saves a new token the server knows. The
        // button is hidden but stays clickable.
        assertTrue(server.account(token) == null && server.account(PrefsManager.getUserToken()) != null)
        assertTrue(b.tvLogout.visibility == View.GONE && b.tvLogout.isClickable)
    }
}
