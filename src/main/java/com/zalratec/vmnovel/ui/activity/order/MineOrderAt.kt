package com.zalratec.vmnovel.ui.activity.order

import com.zalratec.vmnovel.ui.activity.main.PlainAt

class MineOrderAt : PlainAt() {
    override val pageTitle = "我的订单"
}
