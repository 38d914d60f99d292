package com.zalratec.vmnovel.data.entity

class FreeTimeResp : BaseBean() {
    var result: Result? = null

    /** free_expire: end of the ad-free time, epoch seconds. */
    class Result {
        var free_expire: Long = 0
    }
}
