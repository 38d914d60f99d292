package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.mvvmhabit.binding.Binder
import com.zalratec.vmnovel.ui.activity.launch.LaunchVM
import com.zalratec.vmnovel.ui.activity.launch.SplashProgressView

/** Hand-written binding for at_launch.xml: a tap on the progress ring skips the splash. */
class AtLaunchBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<LaunchVM>(bindingComponent, root) {
    @JvmField val splashProgress: SplashProgressView = root.findViewById(R.id.splashProgress)
    @JvmField val adImage: ImageView = root.findViewById(R.id.adImage)

    override fun bind(vm: LaunchVM) {
        Binder.click(splashProgress, vm.onSkipCommand)
    }
}
