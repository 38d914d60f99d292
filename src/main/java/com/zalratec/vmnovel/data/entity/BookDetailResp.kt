/*
 * Reply envelope whose result is one Book, or null when missing.
 */
package com.zalratec.vmnovel.data.entity

class BookDetailResp : BaseBean() {
    var result: Books.Book? = null
}
