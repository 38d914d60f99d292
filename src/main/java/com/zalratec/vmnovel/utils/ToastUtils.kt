/*
 * Shows short or long toasts on the application context and ignores null or empty text. The single
 * variants keep their last toast in a field so the next one can cancel it first.
 */
package com.zalratec.vmnovel.utils

import android.widget.Toast
import com.zalratec.vmnovel.XsApp

/** Toasts; the "single" ones replace the toast still showing instead of queueing behind it. */
object ToastUtils {
    /**
     * Only single writes this field, so toasts from plain showToast are never cancelled.
     */
    private var toast: Toast? = null

    @JvmStatic
    fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(XsApp.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showSingleToast(msg: String?) = single(msg, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showSingleLongToast(msg: String?) = single(msg, Toast.LENGTH_LONG)

    private fun single(msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) return
        toast?.cancel()
        toast = Toast.makeText(XsApp.getInstance(), msg, duration).apply { show() }
    }
}
