package com.zalratec.vmnovel.ui.activity.history

import com.zalratec.vmnovel.ui.activity.main.PlainAt

class HistoryAt : PlainAt() {
    override val pageTitle = "阅读记录"
}
