package com.zalratec.vmnovel.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.ui.activity.works.WorksViewModel

/** Hand-written binding for at_workslist.xml; the screen reaches its views itself, the view model binds nothing. */
class AtWorkslistBinding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    var viewModel: WorksViewModel? = null

    init {
        setRootTag(root)
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        viewModel = value as WorksViewModel?
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
}
