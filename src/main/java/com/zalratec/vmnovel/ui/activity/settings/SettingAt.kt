/*
 * Fills the settings page once at start. It sets the title bar with a back arrow that finishes the
 * page, the user id, the image cache size, the app version, and a logout row shown only when
 * logged in. These values are read once in initData and not refreshed while the page stays open.
 */
package com.zalratec.vmnovel.ui.activity.settings

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.databinding.AtSettingBinding
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.utils.GlideCatchUtil
import com.zalratec.vmnovel.utils.manager.UserManager

/** Settings: the rows are bound to SettingViewModel in AtSettingBinding. */
class SettingAt : BaseAt<AtSettingBinding, SettingViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?) = R.layout.at_setting
    override fun initVariableId() = BR.viewModel
    override fun getPageName() = "设置"

    override fun initData() {
        super.initData()
        binding.settingTitle.title = "设置"
        binding.settingTitle.setOnClickLeftListener { finish() }
        binding.tvUserId.text = "用户ID：${UserManager.getUid()}"
        binding.itemClearCache.desc = GlideCatchUtil.getInstance().cacheSize
        binding.itemVersion.desc = AppUtils.getAppVersionName()
        binding.tvLogout.visibility = if (UserManager.isLogin()) View.VISIBLE else View.GONE
    }
}
