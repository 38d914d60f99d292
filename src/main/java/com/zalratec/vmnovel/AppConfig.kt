package com.zalratec.vmnovel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Keys of values kept per day: the suffix is today's date, so a new day starts fresh. */
object AppConfig {
    @JvmStatic
    fun getKeySuffix(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /** Today's count of rewarded videos left. */
    @JvmStatic
    fun getAdCountKey() = "adCount" + getKeySuffix()
}
