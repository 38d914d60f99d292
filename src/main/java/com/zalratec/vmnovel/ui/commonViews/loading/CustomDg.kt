/*
 * Shows a bare progress spinner on a transparent window. Neither the back key nor an outside tap
 * can dismiss it, so its owner must call dismiss.
 */
package com.zalratec.vmnovel.ui.commonViews.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ProgressBar

/** A small, non-cancellable progress dialog. */
open class CustomDg(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
