/*
 * Backs the "mine" screen: data-binding commands open other screens on click, set item visibility
 * from feature switches, and ObservableFields hold the profile text the layout shows. onCreate
 * fills these fields from locally saved data through initUserInfo, and each onResume fetches fresh
 * user info and the invite count from BookApi. A missing token, or a server code 3000, leads to
 * apiLogin, which stores the returned login and user data, posts a LoginInOrOutEvent on RxBus and
 * calls initUserInfo again. Every successful path ends by re-reading UserManager into the fields.
 * initUserInfo also writes shared state on XsApp: the coin balance and the XsApp.isVip flag.
 */
package com.zalratec.vmnovel.ui.activity.main.mine

import ads.reward.callback.RewardAdCallback
import android.app.Activity
import android.app.Application
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
import com.blankj.utilcode.util.SPUtils
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.audioHistory.AudioHistoryAt
import com.zalratec.vmnovel.data.entity.HomeTabEvent
import com.zalratec.vmnovel.data.entity.InviteCodeResp
import com.zalratec.vmnovel.data.entity.LoginInOrOutEvent
import com.zalratec.vmnovel.data.entity.OpenStatus
import com.zalratec.vmnovel.data.entity.RegisterResp
import com.zalratec.vmnovel.data.entity.UserInfoResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingCommand
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.ui.activity.bookcache.BookCacheManageAt
import com.zalratec.vmnovel.ui.activity.feedback.FeedbackAt
import com.zalratec.vmnovel.ui.activity.history.HistoryAt
import com.zalratec.vmnovel.ui.activity.invitecode.InviteCodeAt
import com.zalratec.vmnovel.ui.activity.login.Login2At
import com.zalratec.vmnovel.ui.activity.login.Login4At
import com.zalratec.vmnovel.ui.activity.login.LoginAt
import com.zalratec.vmnovel.ui.activity.order.MineOrderAt
import com.zalratec.vmnovel.ui.activity.settings.SettingAt
import com.zalratec.vmnovel.ui.activity.userPrefs.UserPrefsAt
import com.zalratec.vmnovel.ui.activity.userinfo.UserInfoAt
import com.zalratec.vmnovel.ui.activity.vip.VipAt
import com.zalratec.vmnovel.ui.activity.works.WorksAt
import com.zalratec.vmnovel.utils.DialogUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.GlideCatchUtil
import com.zalratec.vmnovel.utils.LogUpUtils
import com.zalratec.vmnovel.utils.manager.EventManager
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.UserManager
import java.util.HashMap

class MineViewModel(application: Application) : BaseViewModel<BaseModel>(application) {
    var initGame = false
    var isLoggedIn: ObservableField<Boolean> = ObservableField(false)
    /**
     * Holds a View visibility constant rather than a boolean, so the layout can apply it directly;
     * initUserInfo sets VISIBLE only for a balance above 1,000,000 coins.
     */
    var coinVip: ObservableField<Int> = ObservableField(View.GONE)
    /**
     * Starts with no value until initUserInfo has run once.
     */
    var isVip: ObservableField<Boolean> = ObservableField()
    var userId: ObservableField<String> = ObservableField("")
    var madstr: ObservableField<String> = ObservableField("")
    var inviteCountText: ObservableField<String> = ObservableField("")
    var userAccount: ObservableField<String> = ObservableField("")
    var vip_expire: ObservableField<String> = ObservableField("")
    var mineCoin: ObservableField<String> = ObservableField()
    var userInfo: ObservableField<UserInfoResp.UserInfo> = ObservableField()
    /**
     * Its onAdLoaded calls refreshRewardAdStatus on this view model.
     */
    private var rewardAdLoadListener: RewardAdCallback = RewardAdLoadListener()
    var commandXWGame = BindingCommand<Any>({ -> onXwGameClick() })
    private fun onXwGameClick() {
        if (SPUtils.getInstance().contains("xw_appid")) {
            SPUtils.getInstance().contains("xw_appsecret")
        }
    }

    var commandInvite = BindingCommand<Any>({ -> openInvite() })
    private fun openInvite() {
        startActivity(InviteCodeAt::class.java)
    }

    var commandHistory = BindingCommand<Any>({ -> openHistory() })
    private fun openHistory() {
        startActivity(HistoryAt::class.java)
    }

    var commandWorks = BindingCommand<Any>({ -> openWorks() })
    private fun openWorks() {
        startActivity(WorksAt::class.java)
    }

    var commandAudioHistory = BindingCommand<Any>({ -> openAudioHistory() })
    private fun openAudioHistory() {
        startActivity(AudioHistoryAt::class.java)
    }

    var commandBookCache = BindingCommand<Any>({ -> openBookCache() })
    private fun openBookCache() {
        startActivity(BookCacheManageAt::class.java)
    }

    var commandOrder = BindingCommand<Any>({ -> openOrder() })
    private fun openOrder() {

        startActivity(MineOrderAt::class.java)
    }
    var commandSet = BindingCommand<Any>({ -> openSettings() })
    private fun openSettings() {

        startActivity(SettingAt::class.java)
    }
    var commandLogin = BindingCommand<Any>({ -> openLogin() })
    private fun openLogin() {

        // Only login_type 1 leads to a login screen; any other type opens UserInfoAt. initUserInfo
        // counts only type 2 as logged in, so a type such as 0 also reaches UserInfoAt here.
        if (PrefsManager.getLoginInfo().login_type == 1) {
            // app_pay_type falls back to 1 when the init bean or its config is null; pay type 4
            // opens no screen at all.
            when (XsApp.getInstance().getSysInitBean()?.sys_conf?.app_pay_type ?: 1) {
                4 -> {

                }
                else -> {

                    // FunUtils.tmp_login picks the login screen: "1" gives LoginAt, "2" gives
                    // Login2At, and any other value gives Login4At.
                    when (FunUtils.tmp_login) {
                        "1" -> {
                            startActivity(LoginAt::class.java)
                        }
                        "2" -> {
                            startActivity(Login2At::class.java)
                        }
                        else -> {
                            startActivity(Login4At::class.java)
                        }
                    }
                }
            }


        } else {
            startActivity(UserInfoAt::class.java)
        }
    }

    var commandFeedback = BindingCommand<Any>({ -> openFeedback() })
    private fun openFeedback() {
        // A user-action log entry is written before the feedback screen opens.
        LogUpUtils.userAction("反馈", "用户反馈-我的", "无", "点击我的")

        startActivity(FeedbackAt::class.java)
    }

    var commandVip = BindingCommand<Any>({ -> openVip() })
    private fun openVip() {

        startActivity(VipAt::class.java)
    }

    var commandPrefs = BindingCommand<Any>({ -> openUserPrefs() })
    private fun openUserPrefs() {

        startActivity(UserPrefsAt::class.java)
    }

    var selfView: ObservableField<String> = ObservableField("view")

    var commandShareDg = BindingCommand<View>({ v -> openInviteFromView(v) })
    private fun openInviteFromView(v: View) {

        startActivity(InviteCodeAt::class.java)
    }

    var commandCodeDg = BindingCommand<View>({ v -> openInviteOrPush(v) })
    private fun openInviteOrPush(v: View) {
        // Only for this one app ID, a HomeTabEvent carrying TAB_PUSH is posted on RxBus in place
        // of opening the invite screen.
        if (FunUtils.appID == "bqgmfxs") {
            RxBus.getDefault().post(HomeTabEvent(HomeTabEvent.TAB_PUSH))
        } else {

            startActivity(InviteCodeAt::class.java)
        }
    }

    var commandPraiseDg = BindingCommand<View>({ v -> showPraiseDialog(v) })
    private fun showPraiseDialog(v: View) {
        DialogUtils.showPraiseDialog(v.context)
    }

    var commandQQGroup = BindingCommand<View>({ v -> ignoreClick(v) })
    private fun ignoreClick(v: View) {

    }


    /**
     * The view* commands receive the bound View itself and set its visibility; GONE also removes
     * the item's layout space whenever its OpenStatus switch is off.
     */
    var viewXWGame = BindingCommand<View>({ v -> setXianwanVisibility(v) })
    private fun setXianwanVisibility(v: View) {
        v.visibility = if (FunUtils.checkOpenStatus(OpenStatus.XIANWAN_GAME)) View.VISIBLE else View.GONE
    }

    var viewCoin = BindingCommand<View>({ v -> setMineCoinVisibility(v) })
    private fun setMineCoinVisibility(v: View) {
        v.visibility = if (FunUtils.checkOpenStatus(OpenStatus.MINE_COIN)) View.VISIBLE else View.GONE
    }

    var viewOrder = BindingCommand<View>({ v -> setOrderVisibility(v) })
    private fun setOrderVisibility(v: View) {
        v.visibility = if (FunUtils.checkOpenStatus(OpenStatus.ORDER)) View.VISIBLE else View.GONE
    }

    var viewVip = BindingCommand<View>({ v -> setVipVisibility(v) })
    private fun setVipVisibility(v: View) {
        v.visibility = if (FunUtils.checkOpenStatus(OpenStatus.VIP)) View.VISIBLE else View.GONE
    }
    var viewVip2 = BindingCommand<View>({ v -> setVipVisibility2(v) })
    private fun setVipVisibility2(v: View) {
        v.visibility = if (FunUtils.checkOpenStatus(OpenStatus.VIP)) View.VISIBLE else View.GONE
    }

    var viewCode = BindingCommand<View>({ v -> setInviteVisibility(v) })
    private fun setInviteVisibility(v: View) {
        v.visibility = if (FunUtils.checkOpenStatus(OpenStatus.INVITE)) View.VISIBLE else View.GONE
    }

    var viewShare = BindingCommand<View>({ v -> setShareVisibility(v) })
    private fun setShareVisibility(v: View) {
        v.visibility = if (FunUtils.checkOpenStatus(OpenStatus.SHARE)) View.VISIBLE else View.GONE
    }

    /**
     * Unlike the other items, this one depends on whether a store channel exists, not on an
     * OpenStatus switch.
     */
    var viewPraise = BindingCommand<View>({ v -> setStoreVisibility(v) })
    private fun setStoreVisibility(v: View) {
        v.visibility = if (FunUtils.isStoreChannelExist()) View.VISIBLE else View.GONE
    }


    var viewCache = BindingCommand<View>({ v -> updateCacheSize(v) })
    private fun updateCacheSize(v: View) {
        // The cache size is written only into a MineItemView; a view of any other type is left
        // unchanged.
        if (v is MineItemView) {
            v.setDesc(GlideCatchUtil.getInstance().cacheSize)
        }
    }

    var onClearCatchClickCommand = BindingCommand<View>({ v -> onClearCacheClick(v) })
    private fun onClearCacheClick(v: View) {
        val activity: Activity? =
            if (v.context is Activity) v.context as Activity
            else null
    }

    fun refreshRewardAdStatus() {

    }

    override fun onCreate() {
        super.onCreate()
        initUserInfo()
    }

    /**
     * Two independent requests run on every resume, so changes made on screens opened from here
     * show up on return; neither request waits for the other.
     */
    override fun onResume() {
        super.onResume()
        apiUserInfo()
        apiCode()
    }


    fun apiCode() {
        BookApi.getInstance()
            .inviteCode
            .subscribe(object : ResultObserver<InviteCodeResp>() {
                override fun getClassType(): Class<InviteCodeResp> {
                    return InviteCodeResp::class.java
                }

                override fun onSuccess(resp: InviteCodeResp) {
                    super.onSuccess(resp)
                    val result = resp.result
                    // With a null result the count text keeps its last value, which is empty
                    // before the first success.
                    if (result != null) {
                        inviteCountText.set("已推广" + result.invite_num + "人")
                    }

                }

                override fun onFinish(success: Boolean, resp: InviteCodeResp?, e: Throwable?) {
                    super.onFinish(success, resp, e)
                }
            })
    }

    fun apiLogin() {
        BookApi.getInstance()
            .login(HashMap())
            .subscribe(object : ResultObserver<RegisterResp>() {
                override fun getClassType(): Class<RegisterResp> {
                    return RegisterResp::class.java
                }

                override fun onSuccess(loginResp: RegisterResp) {
                    // A non-success code leaves every field as it was. Login info is stored before
                    // the event is posted, and user info after it; initUserInfo runs last so that
                    // it reads the newly saved values.
                    if (FunUtils.isSuccess(loginResp.code)) {
                        UserManager.userLogin(loginResp.result?.login_info)
                        RxBus.getDefault().post(LoginInOrOutEvent(true))
                        UserManager.saveUserInfo(loginResp.result?.user_info)
                        initUserInfo()
                    }
                }
            })
    }

    fun apiUserInfo() {
        // TextUtils.isEmpty treats a null token as empty, so a null or "" token both lead to a
        // login instead of a user-info request.
        if (TextUtils.isEmpty(PrefsManager.getUserToken())) {

            apiLogin()
            return
        }
        BookApi.getInstance()
            .userInfo
            .subscribe(object : ResultObserver<UserInfoResp>() {
                override fun getClassType(): Class<UserInfoResp> {
                    return UserInfoResp::class.java
                }

                override fun onSuccess(resp: UserInfoResp) {
                    // A successful code with a null result saves nothing and leaves the fields
                    // unchanged.
                    if (FunUtils.isSuccess(resp.code)) {
                        val userInfo: UserInfoResp.UserInfo? = resp.result
                        if (userInfo != null) {
                            UserManager.saveUserInfo(userInfo)
                            initUserInfo()
                        }
                    } else if (resp.code == 3000) {
                        apiLogin()
                    }
                }
            })
    }

    fun initUserInfo() {

        // Only login_type 2 counts as logged in. A guest or unknown type leaves isLoggedIn false.
        isLoggedIn.set(PrefsManager.getLoginInfo().login_type == 2)
        // All later fields read from this one snapshot of UserManager's saved user; missing values
        // pass through the safe calls as null.
        userInfo.set(UserManager.getUserInfo())
        EventManager.postAccChangeEvent(userInfo.get()?.pic)
        userId.set("ID: " + userInfo.get()?.user_id)
        userAccount.set(
            "账号:" + userInfo.get()?.account
        )
        // A null coin value is stored as 0.
        XsApp.getInstance().setUserCoin(userInfo.get()?.coin ?: 0)
        // The expiry time is compared with seconds since the epoch, so it is held in seconds. With
        // an expiry of 5000 and a current time of 4000 the ad-free text is shown; an expiry of 0
        // or 4000 shows the other text.
        madstr.set(
            if (XsApp.getInstance().getAdFreeExpireTime() > System.currentTimeMillis() / 1000 &&
                XsApp.getInstance().getAdFreeExpireTime() > 0
            ) "已享受免广告特权" else "暂未享受免广告特权"
        )

        // a balance above 1,000,000 coins is shown as a lifetime VIP
        if ((userInfo.get()?.coin ?: 0) > 1000000) {
            coinVip.set(View.VISIBLE)
            mineCoin.set("永久VIP")
        } else {
            coinVip.set(View.GONE)
            // A balance of exactly 1,000,000 fails the check above and is shown as a number. A
            // null coin prints as "null", because Kotlin's toString on a null value gives that
            // text.
            mineCoin.set("我的书币：" + userInfo.get()?.coin.toString())
        }
        // XsApp.isVip is a shared flag overwritten here. Only is_vip == 1 counts, so a missing
        // or other value means non-VIP.
        XsApp.isVip = userInfo.get()?.is_vip == 1
        if (XsApp.isVip) {
            isVip.set(true)
            // The expiry text comes from XsApp's system init bean, not from the user info just
            // fetched, and is null when that bean is absent.
            vip_expire.set(
                XsApp.getInstance().getSysInitBean()?.user_info
                    ?.vip_expire
            )
        } else {
            isVip.set(false)
            // For non-VIP users, tmp_mine "4" shows a promotional line in place of an empty expiry
            // text.
            if (FunUtils.tmp_mine == "4") {
                vip_expire.set("会员全场免广告")
            } else {
                vip_expire.set("")
            }
        }
    }

    /**
     * Declared inner so that the callback can reach this view model's refreshRewardAdStatus.
     */
    private inner class RewardAdLoadListener : RewardAdCallback() {
        override fun onAdLoaded() {
            refreshRewardAdStatus()
        }
    }
}
