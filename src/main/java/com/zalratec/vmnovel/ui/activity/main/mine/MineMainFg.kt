package com.zalratec.vmnovel.ui.activity.main.mine

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** The Mine page shown in the home drawer; opening the drawer refreshes it through [mineView]. */
class MineMainFg : MineFg() {
    lateinit var mineView: MineView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MineView(inflater.context).also {
            mineView = it
            it.addView(super.onCreateView(inflater, it, savedInstanceState))
        }

    inner class MineView(context: Context) : FrameLayout(context) {
        fun refreshData() {
            viewModel.apiUserInfo()
            viewModel.apiCode()
        }
    }
}
