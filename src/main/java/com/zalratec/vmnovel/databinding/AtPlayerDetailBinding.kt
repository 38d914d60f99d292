package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.ui.activity.detail.PlayerDetailVM

/** Binding for at_player_detail; the screen wires the view model itself. */
class AtPlayerDetailBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<PlayerDetailVM>(bindingComponent, root) {
    @JvmField val layoutRoot: View = root.findViewById(R.id.layoutRoot)
    @JvmField val rvDetail: RecyclerView = root.findViewById(R.id.rvDetail)
    @JvmField val layoutError = ErrorViews(root.findViewById(R.id.layoutError))

    class ErrorViews(root: View) {
        @JvmField val llError: View = root.findViewById(R.id.llError)
        @JvmField val tvRetry: TextView = root.findViewById(R.id.tvRetry)
    }
}
