/*
 * Mutable bookmark record; every constructor argument defaults to zero or null.
 */
package com.zalratec.vmnovel.data.entity

class Bookmark(
    var book_id: Int = 0,
    var chapter: Int = 0,
    var position: Int = 0,
    var title: String? = null,
    var time: Long = 0
)
