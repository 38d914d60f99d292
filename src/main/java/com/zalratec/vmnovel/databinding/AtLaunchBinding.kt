package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.mvvmhabit.binding.Binder
import com.zalratec.vmnovel.ui.activity.launch.LaunchVM
import com.zalratec.vmnovel.ui.activity.launch.SplashProgressView

/** Hand-written binding for at_launch.xml: a tap on the progress ring skips the splash. */
class AtLaunchBinding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    @JvmField val splashProgress: SplashProgressView = root.findViewById(R.id.splashProgress)
    @JvmField val adImage: ImageView = root.findViewById(R.id.adImage)
    var viewModel: LaunchVM? = null

    init {
        setRootTag(root)
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        viewModel = value as LaunchVM?
        Binder.click(splashProgress, viewModel?.onSkipCommand)
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
}
