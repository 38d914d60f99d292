package com.zalratec.vmnovel.data.entity

/** _id is the 1-based number of the chapter within its book. */
class Chapter {
    var _id: Int = 0
    var chapter_name: String? = null
    var is_free: Int = 0
    var words_count: Int = 0
    var audio_url: String? = null
}
