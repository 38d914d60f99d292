package com.zalratec.vmnovel.ui.activity.invitecode

import com.zalratec.vmnovel.ui.activity.main.PlainAt

class InviteCodeAt : PlainAt() {
    override val pageTitle = "邀请好友"
}
