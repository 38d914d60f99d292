/*
 * Reply envelope whose result is one CommentBean, or null when absent.
 */
package com.zalratec.vmnovel.data.entity

class CommentAddResp : BaseBean() {
    var result: CommentBean? = null
}
