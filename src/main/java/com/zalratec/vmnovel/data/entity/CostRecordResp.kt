/*
 * Nested reply: result wraps total_number and a list of CostRecordBean rows, each giving a book
 * id, name, coin and count.
 */
package com.zalratec.vmnovel.data.entity

class CostRecordResp : BaseBean() {
    var result: CostRecordResult? = null

    class CostRecordResult {
        var total_number: Int = 0
        var list: List<CostRecordBean>? = null

        class CostRecordBean {
            var book_id: Int = 0
            var book_name: String? = null
            var coin: Int = 0
            var count: Int = 0
        }
    }
}
