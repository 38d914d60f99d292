/*
 * Ends the add-to-shelf flow. Loading is dismissed for any result code, and the shelf dialog
 * appears only if showDialog is true.
 */
package com.zalratec.vmnovel.ui.activity.read

import com.zalratec.vmnovel.utils.FunUtils

/**
 * 加入书架回调
 */
class SjCallbackHandler(
    private val readAt: ReadAt,
    private val showDialog: Boolean
) : FunUtils.SJCallBack {
    override fun callBack(code: Int) {
        readAt.dismissLoading()
        if (showDialog) {
            readAt.showShelfDialog()
        }
    }
}
