package com.zalratec.vmnovel.data.entity

/** login_type 1 = guest (device login), 2 = bound account. */
class LoginInfo {
    var token: String? = null
    var login_type: Int = 0
    var uid: Int = 0
}
