package com.zalratec.vmnovel.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.zalratec.vmnovel.ui.activity.read.listen.ListenBookViewModel

/** Hand-written binding for at_listen_book (the screen wires its views itself). */
class AtListenBookBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<ListenBookViewModel>(bindingComponent, root)
