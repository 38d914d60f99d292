/*
 * Reply bundling LoginInfo with UserInfo, both nullable, under result.
 */
package com.zalratec.vmnovel.data.entity

class RegisterResp : BaseBean() {
    var result: Result? = null

    class Result {
        var login_info: LoginInfo? = null
        var user_info: UserInfoResp.UserInfo? = null
    }
}
