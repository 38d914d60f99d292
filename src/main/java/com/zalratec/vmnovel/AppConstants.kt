/*
 * Shared constants: Chinese page names, analytics event names and labels, and the enter and exit
 * animation resource ids for page transitions.
 */
package com.zalratec.vmnovel

/** Page names and analytics event names/labels, plus the page transition animations. */
object AppConstants {
    const val PAGE_HOME = "首页"
    const val ACT_SPLASH = "闪屏页"
    const val BOOK_PLAYER = "听书详情页"
    const val EVENT_HOME_TAB = "home_tab"
    const val EVENT_REWARD_VIDEO = "reward_video"
    const val LABEL_REWARD_VIDEO_CACHED = "reward_video_cached"
    const val EVENT_BOOK_LIST_OPEN_DETAIL = "book_list_open_detail"
    const val EVENT_AD_VIDEO = "ad_video"
    const val EVENT_AD_VIDEO_CLOSE = "ad_video_close"
    const val EVENT_REWARD_VIDEO_CLOSE = "reward_video_close"
    const val LABEL_CLOSED = "closed"
    const val EVENT_BOOK_DIALOG = "book_dialog"
    const val EVENT_CACHE_DELETE = "cache_delete"

    @JvmField
    val ENTER_ANIM = R.anim.slide_in_right

    @JvmField
    val EXIT_ANIM = R.anim.slide_out_left
}
