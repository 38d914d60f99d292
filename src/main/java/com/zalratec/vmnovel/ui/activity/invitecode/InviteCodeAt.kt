package com.zalratec.vmnovel.ui.activity.invitecode

import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import com.zalratec.vmnovel.ui.activity.main.PlainAt
import com.zalratec.vmnovel.ui.dialog.InviteCodeDialog

/** Shows its title and a button that opens the dialog for a friend's invite code. */
class InviteCodeAt : PlainAt() {
    override val pageTitle = "邀请好友"
    private val WRAP = FrameLayout.LayoutParams.WRAP_CONTENT

    override fun configViews() {
        super.configViews()
        content.addView(Button(this).apply {
            text = "填写邀请码"
            setOnClickListener { InviteCodeDialog(this@InviteCodeAt).show() }
        }, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }
}
