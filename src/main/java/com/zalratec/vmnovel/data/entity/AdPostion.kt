/*
 * Groups string constants used as keys and ad position identifiers, all held as compile-time
 * constants in a companion object.
 */
package com.zalratec.vmnovel.data.entity

class AdPostion {

    companion object {
        /**
         * These two constants hold the key names app_id and key, not actual credentials.
         */
        const val APPID = "app_id"
        const val APPKey = "key"


        /**
         * Most position identifiers are short numeric strings; they are compared as text, not as
         * numbers.
         */
        const val LISTEN_DOUBLE_AD = "101"

        const val CACHE_DOUBLE_AD = "102"

        const val READ_START_DOUBLE_AD = "103"

        const val SCROLL_DOUBLE_AD = "104"

        const val SJ_ZKGG = "105"

        const val SPLASH = "1"

        const val SJ_BANNER = "2"

        const val READ_CHAPTER_CENTER = "3"
        const val READ_BOTTOM_BANNER = "4"

        const val DG_RECOMMEND = "5"


        const val SUSPEND_BOOKRACK = "6"
        const val SUSPEND_BOOKCITY = "7"

        const val OLD_USER_CHARGE = "8"

        const val READ_CHAPTER_END = "9"
        const val READ_FREE_AD = "10"
        const val SEARCH_AD = "11"


        const val SJ_LIST = "12"

        const val SC_FEED = "15"

        const val VIDEO_CHAPTER_SHOW = "16"

        const val SJ_ADD_VIDEO = "17"

        const val VIDEO_READ_FREE_ADD = "18"
        const val VIDEO_READ_CYCLE = "19"
        const val VIDEO_CHAPTER_SHOW_FULL = "20"
        const val VIDEO_PLAYER = "21"

        /**
         * These identifiers use a pos_ prefix form, unlike the plain numeric strings above.
         */
        const val READ_BANNER = "pos_10011"
        const val VIDEO_SIGN = "pos_10013"
        const val READ_BOTTOM_FEED = "pos_1009"
        const val VIDEO_FULI = "pos_10021"
        const val SEARCH_RESULT = "pos_10023"
        const val APP_EXIT = "pos_10024"

    }
}
