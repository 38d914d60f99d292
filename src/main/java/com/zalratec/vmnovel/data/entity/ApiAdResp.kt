/*
 * Reply envelope whose result is a single AdBean, null when absent.
 */
package com.zalratec.vmnovel.data.entity

class ApiAdResp : BaseBean() {
    var result: AdBean? = null
}
