/*
 * Represents an ad as one item in a multi-type list, keeping a logo bitmap field and the position
 * string it was built with; a binding command hands the item's bound view to registerAd.
 */
package com.zalratec.vmnovel.ui.commonvm

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ObservableField
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingCommand
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingConsumer
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.mvvmhabit.base.MultiItemViewModel

class AdItemVM(viewModel: BaseViewModel<*>, ttFeedAd: View, adPosition: String) : MultiItemViewModel<BaseViewModel<*>>(viewModel) {

    var adLogo: ObservableField<Bitmap> = ObservableField()
    var adPosition: String = adPosition

    /**
     * Views that are not ViewGroups are skipped, so registerAd only ever receives a container.
     */
    var currentView: BindingCommand<View> = BindingCommand(object : BindingConsumer<View> {
        override fun call(view: View) {
            if (view is ViewGroup)
                registerAd(view)
        }
    })

    fun registerAd(viewGroup: ViewGroup) {

    }
}
