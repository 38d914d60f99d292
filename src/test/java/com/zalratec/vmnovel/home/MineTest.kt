/*
 * Tests the mine page that style "6" places at fragments[4] of HomeAt. It checks user fields,
 * their refresh on resume, the screen each row opens, and how the header's target depends on the
 * login style, pay type and login type. mine applies the config, starts HomeAt and keeps it in
 * home, so opens can drain the intents that the home activity launched after a click. The stub
 * account's fields are changed directly on the server record and reloaded by pausing and resuming
 * the activity.
 */
package com.zalratec.vmnovel.home

import android.view.View
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.audioHistory.AudioHistoryAt
import com.zalratec.vmnovel.data.entity.LoginInfo
import com.zalratec.vmnovel.data.entity.SysInitBean
import com.zalratec.vmnovel.ui.activity.bookcache.BookCacheManageAt
import com.zalratec.vmnovel.ui.activity.feedback.FeedbackAt
import com.zalratec.vmnovel.ui.activity.history.HistoryAt
import com.zalratec.vmnovel.ui.activity.invitecode.InviteCodeAt
import com.zalratec.vmnovel.ui.activity.login.*
import com.zalratec.vmnovel.ui.activity.main.HomeAt
import com.zalratec.vmnovel.ui.activity.main.mine.MineFg
import com.zalratec.vmnovel.ui.activity.main.push.PushTabFg
import com.zalratec.vmnovel.ui.activity.order.MineOrderAt
import com.zalratec.vmnovel.ui.activity.settings.SettingAt
import com.zalratec.vmnovel.ui.activity.userPrefs.UserPrefsAt
import com.zalratec.vmnovel.ui.activity.userinfo.UserInfoAt
import com.zalratec.vmnovel.ui.activity.vip.VipAt
import com.zalratec.vmnovel.ui.activity.works.WorksAt
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.PrefsManager
import kotlinx.android.synthetic.main.at_home.*
import org.junit.Assert.*
import org.junit.Test

class MineTest : HomeBase() {
    private lateinit var home: HomeAt

    private fun mine(edit: SysInitBean.() -> Unit = {}) =
        conf("6", edit).let { (start(HomeAt::class.java).also { home = it }.fragments[4] as MineFg).binding }

    /**
     * Clicks the view and returns the class names of every activity launched since the last drain,
     * oldest first.
     */
    private fun opens(v: View) = v.performClick().let { started(home).map { it.component!!.className } }

    @Test
    fun minePageShowsUserAndRowsOpenScreens() {
        val token = login()
        val b = mine()
        val user = server.account(token)!!
        assertEquals("ID: ${user.uid}", b.tvUserId.text.toString())
        // A fresh account is expected to show 100 coins, 0 invites and no ad-free privilege, with
        // both VIP markers hidden.
        assertEquals("我的书币：100", b.tvCoin.text.toString())
        assertEquals("已推广0人", b.itemInvite.descView.text.toString())
        assertEquals("暂未享受免广告特权", b.tvMad.text.toString())
        assertTrue(b.tvVip.visibility == View.GONE && b.tvCoinVip.visibility == View.GONE)
        user.coin = 2_000_000
        user.isVip = 1
        user.inviteNum = 3
        // Pause and resume reload the user: 2,000,000 coins show 永久VIP, isVip 1 shows both markers
        // and sets XsApp.isVip, and 3 invites appear.
        live.last().pause().resume()
        assertEquals("永久VIP", b.tvCoin.text.toString())
        assertTrue(b.tvVip.visibility == View.VISIBLE && b.tvCoinVip.visibility == View.VISIBLE && XsApp.isVip)
        assertEquals("已推广3人", b.itemInvite.descView.text.toString())
        // Invite, share and code rows all open InviteCodeAt. The header opens LoginAt under the
        // default login style.
        val rows = listOf(b.itemInvite to InviteCodeAt::class, b.itemHistory to HistoryAt::class, b.itemWorks to WorksAt::class,
            b.itemAudioHistory to AudioHistoryAt::class, b.itemBookCache to BookCacheManageAt::class,
            b.itemOrder to MineOrderAt::class, b.itemSet to SettingAt::class, b.itemFeedback to FeedbackAt::class,
            b.itemVip to VipAt::class, b.itemPrefs to UserPrefsAt::class, b.itemShare to InviteCodeAt::class,
            b.itemCode to InviteCodeAt::class, b.mineHeader to LoginAt::class)
        for ((v, c) in rows) assertEquals(listOf(c.java.name), opens(v))
    }

    @Test
    fun loginBranchesOpenStatusAndPushCode() {
        login()
        // With open_status holding only "vip", the VIP row is visible and the order, code, share
        // and game rows and the coin line are hidden.
        val b = mine { sys_conf.open_status = listOf("vip") }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE),
            listOf(b.itemVip, b.itemOrder, b.itemCode, b.itemShare, b.itemGame, b.tvCoin).map { it.visibility })
        // tmp_login "2" routes the header to Login2At and "9" to Login4At. app_pay_type 4 makes
        // the header open nothing.
        FunUtils.tmp_login = "2"
        assertEquals(listOf(Login2At::class.java.name), opens(b.mineHeader))
        FunUtils.tmp_login = "9"
        assertEquals(listOf(Login4At::class.java.name), opens(b.mineHeader))
        XsApp.getInstance().sysInitBean.sys_conf.app_pay_type = 4
        assertTrue(opens(b.mineHeader).isEmpty())
        // Saving login_type 2 while keeping the same token routes the header to UserInfoAt.
        PrefsManager.saveLoginInfo(LoginInfo().apply { login_type = 2; token = PrefsManager.getUserToken() })
        assertEquals(listOf(UserInfoAt::class.java.name), opens(b.mineHeader))
        // With this appID the code row launches nothing and instead, after idle(), selects tab4
        // showing PushTabFg. appID is cleared before that check.
        FunUtils.appID = "bqgmfxs"
        assertTrue(opens(b.itemCode).isEmpty())
        idle()
        FunUtils.appID = null
        assertTrue(home.tab4.isSelected && home.fragments[3] is PushTabFg && !home.fragments[3].isHidden)
    }
}
