/*
 * Reply envelope whose result is a list of AdBean ad slots.
 */
package com.zalratec.vmnovel.data.entity

class AdInfoResp : BaseBean() {
    var result: List<AdBean>? = null
}
