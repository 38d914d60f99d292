package com.zalratec.vmnovel.ui.activity.detail

import android.app.AlertDialog
import android.content.Context
import com.zalratec.vmnovel.R

/** Shown on the first Back of the player page; the page finishes when it is dismissed. */
class PlayerBackDg(context: Context) : AlertDialog(context) {
    init {
        setMessage(context.getString(R.string.vip_player_back_tip))
        setButton(BUTTON_POSITIVE, context.getString(R.string.vip_exit_sure)) { d, _ -> d.dismiss() }
    }
}
