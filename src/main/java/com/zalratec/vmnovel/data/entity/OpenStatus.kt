package com.zalratec.vmnovel.data.entity

/** Switch names that sys_conf.open_status lists when a feature is on. */
object OpenStatus {
    const val XIANWAN_GAME = "xianwan_game"
    const val MINE_COIN = "mine_coin"
    const val ORDER = "order"
    const val VIP = "vip"
    const val INVITE = "invite"
    const val SHARE = "share"
    const val REAL_READTIME = "real_readtime"
}
