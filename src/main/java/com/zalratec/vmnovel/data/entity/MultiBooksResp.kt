/*
 * Reply envelope with a list of Book; result is declared val.
 */
package com.zalratec.vmnovel.data.entity

class MultiBooksResp : BaseBean() {
    val result: List<Books.Book>? = null
}
