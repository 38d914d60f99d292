package com.zalratec.vmnovel.utils

import android.util.Log
import com.zalratec.vmnovel.BuildConfig

/** Debug log; silent in release builds. */
object MLog {
    private const val TAG = "vmnovel"

    @JvmStatic
    fun e(msg: String?) {
        if (BuildConfig.DEBUG) Log.e(TAG, msg ?: "null")
    }
}
