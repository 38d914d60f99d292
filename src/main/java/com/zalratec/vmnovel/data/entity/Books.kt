/*
 * Books only namespaces Book, a serializable book record from the server; two Books are equal and
 * hash alike whenever book_id matches, whatever other fields differ, so lists and hash sets treat
 * them as one book.
 */
package com.zalratec.vmnovel.data.entity

import java.io.Serializable

class Books {
    class Book : Serializable {
        var book_id: Int = 0
        var book_name: String? = null
        var book_brief: String? = null
        var author_name: String? = null
        var category_name: String? = null
        var category_id: Int = 0
        var book_cover: String? = null
        var book_level: String? = null
        var pay_type: Int? = null
        var is_player: Int = 0
        var book_is_action: Int = 0
        var has_new: Int = 0
        var word_coin: Int = 0
        var chapter_count: Int = 0
        var cacheSize: Long = 0

        override fun equals(other: Any?) = other is Book && other.book_id == book_id
        override fun hashCode() = book_id
    }
}
