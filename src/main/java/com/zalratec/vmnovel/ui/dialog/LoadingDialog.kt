package com.zalratec.vmnovel.ui.dialog

import android.content.Context
import com.zalratec.vmnovel.ui.commonViews.loading.CustomDg

/** The loading indicator pages show while a request runs. */
class LoadingDialog(context: Context) : CustomDg(context) {
    companion object {
        @JvmStatic
        fun create(context: Context) = LoadingDialog(context)
    }
}
