/*
 * Reply whose result holds an invite_code string and an invite_num count.
 */
package com.zalratec.vmnovel.data.entity

class InviteCodeResp : BaseBean() {
    var result: Result? = null

    class Result {
        var invite_code: String? = null
        var invite_num: Int = 0
    }
}
