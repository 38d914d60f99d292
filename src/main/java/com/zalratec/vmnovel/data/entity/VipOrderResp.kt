package com.zalratec.vmnovel.data.entity

/** pay_channel 12 = Alipay; method "POST" = post body+headers to url and show the page returned. */
class VipOrderResp : BaseBean() {
    var result: Order? = null

    class Order {
        var order_id: String? = null
        var pay_channel: Int = 0
        var url: String? = null
        var method: String? = null
        var body: String? = null
        var headers: Map<String, String>? = null
    }
}
