package com.zalratec.vmnovel.ui.activity.logout

import com.zalratec.vmnovel.ui.activity.main.PlainAt

class LogOutAt : PlainAt() {
    override val pageTitle = "注销账号"
}
