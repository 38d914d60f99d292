/*
 * Reply envelope whose result holds a single url string.
 */
package com.zalratec.vmnovel.data.entity

class UploadImgResp : BaseBean() {
    var result: Result? = null

    class Result {
        var url: String? = null
    }
}
