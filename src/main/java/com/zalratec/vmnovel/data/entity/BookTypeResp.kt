/*
 * Reply for one block of books: its id, name, intro, num value and book list.
 */
package com.zalratec.vmnovel.data.entity

class BookTypeResp : BaseBean() {
    var result: Block? = null

    class Block {
        var block_id: Int = 0
        var block_name: String? = null
        var block_intro: String? = null
        var num: Int = 0
        var book_list: List<Books.Book>? = null
    }
}
