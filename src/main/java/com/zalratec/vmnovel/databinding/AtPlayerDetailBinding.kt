package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.ui.activity.detail.PlayerDetailVM

/** Binding for at_player_detail; the screen wires the view model itself. */
class AtPlayerDetailBinding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    @JvmField val layoutRoot: View = root.findViewById(R.id.layoutRoot)
    @JvmField val rvDetail: RecyclerView = root.findViewById(R.id.rvDetail)
    @JvmField val layoutError = ErrorViews(root.findViewById(R.id.layoutError))
    var viewModel: PlayerDetailVM? = null

    init {
        setRootTag(root)
    }

    class ErrorViews(root: View) {
        @JvmField val llError: View = root.findViewById(R.id.llError)
        @JvmField val tvRetry: TextView = root.findViewById(R.id.tvRetry)
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        viewModel = value as PlayerDetailVM?
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
}
