package com.zalratec.vmnovel.data.entity

/** code 4001: the chapter must be bought first. */
class ChapterContentResp : BaseBean() {
    var result: Content? = null

    class Content {
        var book_id: Int = 0
        var chapter_id: Int = 0
        var chapter_name: String? = null
        var content: String? = null
    }
}
