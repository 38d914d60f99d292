package com.zalratec.vmnovel.utils.manager

import com.zalratec.vmnovel.data.entity.LoginInOrOutEvent
import com.zalratec.vmnovel.rx.bus.RxBus

/** Posts account events on the app bus. */
object EventManager {
    /** The account's avatar (or account) changed. */
    class AccChangeEvent(val pic: String?)

    @JvmStatic
    fun postAccChangeEvent(pic: String?) = RxBus.getDefault().post(AccChangeEvent(pic))

    @JvmStatic
    fun postLoginEvent(isLogin: Boolean) = RxBus.getDefault().post(LoginInOrOutEvent(isLogin))
}
