package com.zalratec.vmnovel.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.zalratec.vmnovel.ui.activity.works.FileSelectionViewModel

/** Hand-written binding for at_fileselection.xml; the screen reaches its views itself, the view model binds nothing. */
class FileSelectionAtBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<FileSelectionViewModel>(bindingComponent, root)
