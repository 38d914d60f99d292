package com.zalratec.vmnovel.data.entity

class BuyChapterResp : BaseBean() {
    var result: Result? = null

    /** coin: the user's balance after the purchase. */
    class Result {
        var coin: Int? = null
    }
}
