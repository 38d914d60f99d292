package com.zalratec.vmnovel.ui.activity.feedback

import android.content.Context
import android.content.Intent
import com.zalratec.vmnovel.ui.activity.main.PlainAt

class FeedbackAt : PlainAt() {
    override val pageTitle = "意见反馈"

    companion object {
        fun start(context: Context) = PlainAt.launchAt(context, Intent(context, FeedbackAt::class.java))
    }
}
