package com.zalratec.vmnovel.ui.activity.login

import com.zalratec.vmnovel.ui.activity.main.PlainAt

class Login2At : PlainAt() {
    override val pageTitle = "登录"
}
