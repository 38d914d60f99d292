/*
 * A plain page that only sets its own title.
 */
package com.zalratec.vmnovel.ui.activity.userinfo

import com.zalratec.vmnovel.ui.activity.main.PlainAt

class UserInfoAt : PlainAt() {
    override val pageTitle = "个人信息"
}
