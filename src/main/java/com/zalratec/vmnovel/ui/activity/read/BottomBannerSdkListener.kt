/*
 * Handles the outcome of loading an SDK banner into the bottom slot. On success, bean's sdk_id
 * becomes ReadAt's banner id and the custom image is removed. On failure, showSdkBanner(false) is
 * called.
 */
package com.zalratec.vmnovel.ui.activity.read

import android.widget.ImageView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.AdBean

/**
 * 底部横幅 SDK 广告结果回调：
 * 成功则记录 sdk id 并清空 ivBottomBanner 的图片；失败则切回 SDK 广告。
 */
class BottomBannerSdkListener(
    private val readAt: ReadAt,
    private val bean: AdBean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            readAt.setBannerSdkId(bean.sdk_id)
            readAt.findViewById<ImageView>(R.id.ivBottomBanner).setImageBitmap(null)
        } else {
            readAt.showSdkBanner(false)
        }
    }
}
