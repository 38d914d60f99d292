/*
 * Robolectric tests that run account flows against the stub server: launch config, the bind and
 * login screens, the mine view model, logout, the invite code dialog and the callback order of
 * ResultObserver. Each test builds screens or view models on the shared app instance and acts
 * through views or BookApi. It lets queued work finish with idle() and then checks toasts, the
 * login info saved in PrefsManager and the stub server's account records. The helpers user and
 * token rewrite or read the saved login, so a test can switch identity partway through. Tests that
 * change server config or the API base URL put the values back in finally blocks, so the originals
 * return even when an assertion fails.
 */
package com.zalratec.vmnovel.account

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.zalratec.vmnovel.AppTest
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.BaseBean
import com.zalratec.vmnovel.data.entity.LoginInfo
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.stubserver.StubServer
import com.zalratec.vmnovel.ui.activity.invitecode.InviteCodeAt
import com.zalratec.vmnovel.ui.activity.launch.LaunchVM
import com.zalratec.vmnovel.ui.activity.login.Login4At
import com.zalratec.vmnovel.ui.activity.login.LoginAt
import com.zalratec.vmnovel.ui.activity.login.LoginViewModel
import com.zalratec.vmnovel.ui.activity.main.mine.MineViewModel
import com.zalratec.vmnovel.ui.activity.settings.SettingAt
import com.zalratec.vmnovel.ui.dialog.InviteCodeDialog
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class AccountTest : AppTest() {
    private val app get() = XsApp.getInstance()

    /**
     * setup() drives the activity to the resumed state. The controller is dropped, so this helper
     * never destroys what it opens.
     */
    private fun <A : Activity> open(c: Class<A>): A = Robolectric.buildActivity(c).setup().get()

    /**
     * The default argument is evaluated on every call, so each call without an argument creates a
     * new stub account and makes it the current user with a fresh token.
     */
    private fun user(u: StubServer.Account = server.newAccount(null)) =
        PrefsManager.saveLoginInfo(LoginInfo().apply { token = server.newToken(u); uid = u.uid })

    private fun token() = PrefsManager.getUserToken()

    @Test
    fun launchConfigFillsSysInitAndStyles() {
        // Overridden before requestSysInit so that the response carries these style values.
        // tmp_home_tab is left alone, which is why it is expected to read "1".
        server.sysConf["tmp_login"] = "2"
        server.sysConf["tmp_mine"] = "4"
        try {
            val vm = LaunchVM(app)
            // The assertions follow without idle(), so they rely on requestSysInit storing its
            // result before it returns.
            vm.requestSysInit()
            assertEquals("2", app.sysInitBean.sys_conf.tmp_login)
            assertEquals(server.adList.size, app.sysInitBean.ad_list.size)
            assertEquals(listOf("2", "4", "1"), listOf(FunUtils.tmp_login, FunUtils.tmp_mine, FunUtils.tmp_home_tab))
            // The expected splash type is the sdk_id, as a string, of the first stub ad whose
            // position is "1".
            assertEquals(server.adList.first { it["position"] == "1" }["sdk_id"].toString(), vm.getSplashAdType().value)
        } finally {
            // Resets both styles and reruns sys init, so the app bean and FunUtils hold the
            // default values again.
            server.sysConf["tmp_login"] = "1"
            server.sysConf["tmp_mine"] = "1"
            LaunchVM(app).requestSysInit()
        }
    }

    /**
     * Fills the phone and password fields, taps the button, then idles so the request and its
     * toast complete before the caller checks them.
     */
    private fun submit(a: Activity, phone: String, pw: String) {
        a.findViewById<EditText>(R.id.mTelEt).setText(phone)
        a.findViewById<EditText>(R.id.mCodeEt).setText(pw)
        a.findViewById<View>(R.id.mLoginBtn).performClick()
        idle()
    }

    /**
     * Shared scenario for both login screens. The button label is read when the screen is created:
     * it shows 绑定 before initLaunch and after SPUtils is cleared, and 登录 after initLaunch.
     * tvRegister and tvLogin switch the mode explicitly.
     */
    private fun loginScreen(c: Class<out Activity>, phone: String) {
        var a = open(c)
        val btn = { x: Activity -> x.findViewById<TextView>(R.id.mLoginBtn).text.toString() }
        assertEquals("绑定", btn(a))
        // A phone of a single space is rejected like an empty one.
        submit(a, " ", "pw")
        assertEquals("请输入手机号", toast())
        submit(a, phone, "")
        assertEquals("请输入密码", toast())
        LaunchVM(app).initLaunch()
        a = open(c)
        assertEquals("登录", btn(a))
        a.findViewById<View>(R.id.tvRegister).performClick()
        // A successful bind finishes the screen, stores login_type 2 and makes the phone the
        // user's account.
        submit(a, phone, "pw1")
        assertEquals("绑定成功", toast())
        assertTrue(a.isFinishing)
        assertEquals(2, PrefsManager.getLoginInfo().login_type)
        assertEquals(phone, UserManager.getUserInfo().account)
        val bound = token()
        // Clearing SPUtils drops the saved login, so the following login must issue a token
        // different from the bound one.
        SPUtils.getInstance().clear()
        a = open(c)
        assertEquals("绑定", btn(a))
        a.findViewById<View>(R.id.tvLogin).performClick()
        submit(a, phone, "pw2")
        // A wrong password only toasts; the screen stays open for another try.
        assertEquals("密码错误", toast())
        assertFalse(a.isFinishing)
        submit(a, phone, "pw1")
        assertEquals("登录成功", toast())
        assertTrue(a.isFinishing)
        assertNotEquals(bound, token())
        assertEquals(phone, server.account(token())!!.account)
        assertEquals(phone, UserManager.getUserInfo().account)
        // A fresh screen is built and destroyed. No observers may remain on isLogin afterwards,
        // which shows the screen's observer is removed with its lifecycle.
        val closed = Robolectric.buildActivity(c).setup()
        val isLogin = ((closed.get() as BaseAt<*, *>).viewModel as LoginViewModel).getIsLogin()
        closed.destroy()
        assertFalse(isLogin.hasObservers())
    }

    @Test
    fun loginAtBindsThenLogsIn() = loginScreen(LoginAt::class.java, "13800000001")

    @Test
    fun login4AtBindsThenLogsIn() = loginScreen(Login4At::class.java, "13800000004")

    @Test
    fun minePageShowsServerUser() {
        val vm = MineViewModel(app)
        // No idle() follows onResume, so the fields are expected to be filled synchronously.
        vm.onResume()
        val u = server.account(token())!!
        assertEquals("ID: ${u.uid}", vm.userId.get())
        assertEquals("账号:" + (u.account ?: ""), vm.userAccount.get())
        assertEquals("我的书币：${u.coin}", vm.mineCoin.get())
        // freeExpire is compared in seconds. The ad-free text is expected only while the expiry
        // lies after the current time.
        assertEquals(if (u.freeExpire > System.currentTimeMillis() / 1000) "已享受免广告特权" else "暂未享受免广告特权", vm.madstr.get())
        val invited = u.inviteNum
        assertEquals("已推广${invited}人", vm.inviteCountText.get())
        val mine = PrefsManager.getLoginInfo()
        // Switches to a second account to redeem u's invite code, then restores u's login, so u's
        // invite count grows by one.
        user()
        BookApi.getInstance().postCode(u.inviteCode).subscribe(Rec())
        PrefsManager.saveLoginInfo(mine)
        val coin = u.coin
        // With this coin value the page is expected to show 永久VIP in place of the coin count. The
        // old value is restored afterwards.
        u.coin = 1_000_001
        vm.onResume()
        assertEquals("已推广${invited + 1}人", vm.inviteCountText.get())
        assertEquals("永久VIP", vm.mineCoin.get())
        u.coin = coin
        // With an unknown token, onResume is expected to obtain a new working token and show that
        // account's id.
        PrefsManager.saveLoginInfo(LoginInfo().apply { token = "unknown" })
        vm.onResume()
        assertNotEquals("unknown", token())
        assertEquals("ID: ${server.account(token())!!.uid}", vm.userId.get())
    }

    @Test
    fun logoutReplacesLoginInfoOrShowsRefusal() {
        LaunchVM(app).initLaunch()
        val old = token()
        var a = open(SettingAt::class.java)
        assertEquals(View.VISIBLE, a.binding.tvLogout.visibility)
        // Logout toasts, hides the button, deletes the old account on the server and saves login
        // info for an account the server knows.
        a.binding.tvLogout.performClick()
        idle()
        assertEquals("退出登录", toast())
        assertEquals(View.GONE, a.binding.tvLogout.visibility)
        assertNull(server.account(old))
        assertEquals(PrefsManager.getLoginInfo().uid, server.account(token())!!.uid)
        // With an unknown token, logout is refused with 登录已过期. The button stays visible and the
        // saved token is left unchanged.
        PrefsManager.saveLoginInfo(LoginInfo().apply { token = "unknown" })
        a = open(SettingAt::class.java)
        a.binding.tvLogout.performClick()
        idle()
        assertEquals("登录已过期", toast())
        assertEquals(View.VISIBLE, a.binding.tvLogout.visibility)
        assertEquals("unknown", token())
    }

    @Test
    fun inviteCodeDialogSendsCode() {
        // The inviter is created before user() switches identity, so the code is redeemed by a
        // different account.
        val inviter = server.newAccount(null)
        user()
        val at = open(InviteCodeAt::class.java)
        (at.content.getChildAt(1) as Button).apply { assertEquals("填写邀请码", text) }.performClick()
        val d = ShadowDialog.getLatestDialog() as InviteCodeDialog
        val send = { code: String ->
            d.findViewById<EditText>(R.id.etCode).setText(code)
            d.findViewById<View>(R.id.tvSure).performClick()
            idle()
        }
        send("")
        assertEquals("请输入邀请码", toast())
        // Five digits are rejected as incomplete and the dialog stays open. 999999 is rejected as
        // nonexistent.
        send("12345")
        assertEquals("请输入完整的邀请码", toast())
        assertTrue(d.isShowing)
        send("999999")
        assertEquals("邀请码不存在", toast())
        // Re-shown before the valid code, so the final isShowing check reflects only the
        // successful send.
        d.show()
        send(inviter.inviteCode)
        assertFalse(d.isShowing)
        // Success dismisses the dialog, stores the code under "inviteCode" and raises the
        // inviter's count from 0 to 1.
        assertEquals(inviter.inviteCode, SPUtils.getInstance().getString("inviteCode"))
        assertEquals(1, inviter.inviteNum)
    }

    /**
     * Records each callback as a string, so a test can assert both which callbacks ran and their
     * order. getClassType names the type that responses are parsed into.
     */
    private class Rec : ResultObserver<BaseBean>() {
        val log = mutableListOf<String>()
        override fun getClassType() = BaseBean::class.java
        override fun onSuccess(t: BaseBean) { log += "success ${t.code}" }
        override fun onFail(reason: String) { log += "fail" }
        override fun onFinish(success: Boolean, resp: BaseBean?, e: Throwable?) { log += "finish $success ${resp?.code} ${e != null}" }
    }

    @Test
    fun resultObserverErrorPaths() {
        // Points BookApi at a base URL and subscribes a new Rec to getUserInfo. The log is read at
        // once, so the call must complete synchronously.
        val run = { base: String -> Rec().also { BookApi.setBaseUrl(base); BookApi.getInstance().getUserInfo().subscribe(it) }.log }
        try {
            // Success runs onSuccess and then onFinish(true) with the stub's code 3000 and no
            // error.
            assertEquals(listOf("success 3000", "finish true 3000 false"), run(server.url()))
            val error = listOf("fail", "finish false null true")
            // An unknown path, a loopback address on port 1 and the "pay/" prefix each yield fail
            // followed by onFinish(false) with no response and an error.
            assertEquals(error, run(server.url() + "missing/"))
            assertEquals(error, run("http://127.0.0.1:1/"))
            assertEquals(error, run(server.url() + "pay/"))
        } finally {
            BookApi.setBaseUrl(server.url())
        }
    }
}
