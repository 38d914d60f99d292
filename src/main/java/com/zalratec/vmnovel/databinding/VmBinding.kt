package com.zalratec.vmnovel.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.zalratec.vmnovel.BR

/** Base of the hand-written binding classes: keeps the view model given as BR.viewModel and wires it once. */
abstract class VmBinding<T>(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    var viewModel: T? = null
    protected val owner get() = root.context as? LifecycleOwner

    init {
        setRootTag(root)
    }

    protected open fun bind(vm: T) {}

    @Suppress("UNCHECKED_CAST")
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        viewModel = value as T?
        value?.let { bind(it as T) }
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
}
