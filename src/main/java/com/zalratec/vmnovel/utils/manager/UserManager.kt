package com.zalratec.vmnovel.utils.manager

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.LoginInfo
import com.zalratec.vmnovel.data.entity.UserInfoResp

/** The signed-in account: its login info (token) and the last user info the server sent. */
object UserManager {
    private const val USER_INFO = "user_info"

    /** Any account with a token, guest or bound. */
    @JvmStatic
    fun isLogin() = !PrefsManager.getUserToken().isNullOrEmpty()

    @JvmStatic
    fun userLogin(info: LoginInfo?) {
        if (info != null) PrefsManager.saveLoginInfo(info)
    }

    /** Stores the user and mirrors coins and ad-free time into XsApp. */
    @JvmStatic
    fun saveUserInfo(info: UserInfoResp.UserInfo?) {
        if (info == null) return
        SPUtils.getInstance().put(USER_INFO, Gson().toJson(info))
        XsApp.getInstance().setUserCoin(info.coin ?: 0)
        XsApp.getInstance().setFreeExpire(info.free_expire)
    }

    @JvmStatic
    fun getUserInfo(): UserInfoResp.UserInfo = SPUtils.getInstance().getString(USER_INFO, null)
        ?.let { Gson().fromJson(it, UserInfoResp.UserInfo::class.java) } ?: UserInfoResp.UserInfo()

    @JvmStatic
    fun getUid() = PrefsManager.getLoginInfo().uid
}
