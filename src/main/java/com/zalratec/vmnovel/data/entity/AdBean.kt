package com.zalratec.vmnovel.data.entity

/** One ad slot (position) from ad_list, or one API ad. codes maps merchant id to code id. */
class AdBean {
    var position: String? = null
    var sdk_id: Int = 0
    var tag_id: String? = null
    var img_url: String? = null
    var jump_url: String = ""
    var jump_id: Int = 0
    var book_id: Int = 0
    var codes: Map<String, String>? = null
}
