package com.zalratec.vmnovel.data.entity

/** Reply envelope: code 200 = success, 3000 = token expired. */
open class BaseBean {
    var code: Int? = null
    var message: String? = null
}
