/*
 * ImgLoader calls this with the bottom banner load outcome. The success branch runs directly, but
 * the failure branch is posted through runOnUiThread before showSdkBanner(false).
 */
package com.zalratec.vmnovel.ui.activity.read

import android.widget.FrameLayout
import com.zalratec.vmnovel.R

/**
 * 底部横幅图片加载结果回调：
 * 加载成功 → 移除 SDK 容器；加载失败 → 切回 SDK 广告。
 */
class AdImageLoadListener(private val readAt: ReadAt) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            readAt.findViewById<FrameLayout>(R.id.flAdSdk).removeAllViews()
        } else {
            readAt.runOnUiThread { readAt.showSdkBanner(false) }
        }
    }
}
