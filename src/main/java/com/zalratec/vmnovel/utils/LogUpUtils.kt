/*
 * Sends usage data. Time online goes to the server through BookApi; user actions and book
 * SHOW/CLICK events are only written to logcat under the "LogUp" tag, as pipe-separated fields.
 * The LOG_* constants are source-tag values for those book events.
 */
package com.zalratec.vmnovel.utils

import android.util.Log
import com.zalratec.vmnovel.data.entity.BaseBean
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver

/** Usage logging: user actions and book exposure/clicks (by source tag), time online to the server. */
class LogUpUtils {
    companion object {
        private const val TAG = "LogUp"
        const val LOG_RANK = "rank"
        const val LOG_SC_LIST = "sc_list"
        const val LOG_DOWNLOAD_PAGE = "download_page"
        const val LOG_CACHE_MANAGE = "cache_manage"
        const val LOG_COST_CHAPTER = "cost_chapter"

        @JvmStatic
        fun onLineTime(seconds: Int) {
            // The observer overrides only getClassType, so nothing here acts on the reply.
            BookApi.getInstance().onLineTime(seconds).subscribe(object : ResultObserver<BaseBean>() {
                override fun getClassType() = BaseBean::class.java
            })
        }

        @JvmStatic
        @JvmOverloads
        fun userAction(module: String, page: String, target: String?, action: String, bookId: Int = 0, bookName: String? = null) {
            Log.i(TAG, "action $module|$page|$target|$action|$bookId|$bookName")
        }

        @JvmStatic
        fun collectBookAction(type: LogType, source: String, bookId: String) {
            Log.i(TAG, "book $type|$source|$bookId")
        }
    }
}
