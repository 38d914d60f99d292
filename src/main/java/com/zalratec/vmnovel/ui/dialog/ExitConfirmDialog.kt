package com.zalratec.vmnovel.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.zalratec.vmnovel.R

/** Asks before leaving a screen: confirming finishes the activity, cancelling just closes the dialog. */
class ExitConfirmDialog(context: Context, message: String) : AlertDialog(context) {
    init {
        setMessage(message)
        setButton(BUTTON_POSITIVE, context.getString(R.string.vip_exit_sure)) { _, _ -> (context as? Activity)?.finish() }
        setButton(BUTTON_NEGATIVE, context.getString(R.string.vip_exit_cancel)) { d, _ -> d.dismiss() }
    }
}
