/*
 * Reply listing bought chapters as pairs of book_id and chapter_id.
 */
package com.zalratec.vmnovel.data.entity

class BoughtChaptersResp : BaseBean() {
    var result: List<Bought>? = null

    class Bought {
        var book_id: Int = 0
        var chapter_id: Int = 0
    }
}
