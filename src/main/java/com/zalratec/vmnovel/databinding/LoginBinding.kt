package com.zalratec.vmnovel.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.zalratec.vmnovel.ui.activity.login.LoginViewModel

/** Binding for at_login.xml: the screen reaches its views itself, so only the view model is kept. */
class LoginBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<LoginViewModel>(bindingComponent, root)
