/*
 * Reply envelope whose result is the SysInitBean start-up payload.
 */
package com.zalratec.vmnovel.data.entity

class SysInitResp : BaseBean() {
    var result: SysInitBean? = null
}
