package com.zalratec.vmnovel.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.zalratec.vmnovel.ui.activity.works.WorksViewModel

/** Hand-written binding for at_workslist.xml; the screen reaches its views itself, the view model binds nothing. */
class AtWorkslistBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<WorksViewModel>(bindingComponent, root)
