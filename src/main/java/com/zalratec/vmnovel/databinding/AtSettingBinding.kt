package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.mvvmhabit.binding.Binder
import com.zalratec.vmnovel.ui.activity.settings.SettingViewModel
import com.zalratec.vmnovel.ui.activity.settings.SettingsItemView
import com.zalratec.vmnovel.ui.commonViews.TitleView

/** Hand-written binding for at_setting.xml: every row of the settings page to SettingViewModel. */
class AtSettingBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<SettingViewModel>(bindingComponent, root) {
    private fun item(id: Int): SettingsItemView = root.findViewById(id)
    @JvmField val settingTitle: TitleView = root.findViewById(R.id.settingTitle)
    @JvmField val tvUserId: TextView = root.findViewById(R.id.tvUserId)
    @JvmField val tvLogout: TextView = root.findViewById(R.id.tvLogout)
    @JvmField val itemUserAgreement = item(R.id.itemUserAgreement)
    @JvmField val itemPrivacy = item(R.id.itemPrivacy)
    @JvmField val itemVipAgreement = item(R.id.itemVipAgreement)
    @JvmField val itemHelp = item(R.id.itemHelp)
    @JvmField val itemClearCache = item(R.id.itemClearCache)
    @JvmField val itemVersion = item(R.id.itemVersion)
    @JvmField val itemAbout = item(R.id.itemAbout)
    @JvmField val itemLogOut = item(R.id.itemLogOut)

    override fun bind(vm: SettingViewModel) {
        Binder.click(tvUserId, vm.onUserIdClickCommand)
        Binder.click(tvLogout, vm.onLogoutClickCommand)
        Binder.click(itemUserAgreement, vm.onYHXYClickCommand)
        Binder.view(itemUserAgreement, vm.viewUserProtocal)
        Binder.click(itemPrivacy, vm.onYSQXYClickCommand)
        Binder.view(itemPrivacy, vm.viewPrivateProtocal)
        Binder.click(itemVipAgreement, vm.onBQSMClickCommand)
        Binder.view(itemVipAgreement, vm.viewVipProtocal)
        Binder.click(itemHelp, vm.onHelpClickCommand)
        Binder.click(itemClearCache, vm.onClearCatchClickCommand)
        Binder.click(itemVersion, vm.onVersionCodeClickCommand)
        Binder.click(itemAbout, vm.onAboutClickCommand)
        Binder.click(itemLogOut, vm.onZXZHClickCommand)
    }
}
