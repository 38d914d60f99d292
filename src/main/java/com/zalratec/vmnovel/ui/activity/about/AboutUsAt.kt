package com.zalratec.vmnovel.ui.activity.about

import com.zalratec.vmnovel.ui.activity.main.PlainAt

class AboutUsAt : PlainAt() {
    override val pageTitle = "关于我们"
}
