package com.zalratec.vmnovel.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.ui.activity.login.LoginViewModel

/** Binding for at_login_4.xml: the screen reaches its views itself, so only the view model is kept. */
class Login4Binding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    var viewModel: LoginViewModel? = null

    init {
        setRootTag(root)
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        viewModel = value as LoginViewModel?
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
}
