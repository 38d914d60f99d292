/*
 * Gets the success flag of an SDK bottom-banner attempt for bean. Success stores bean.sdk_id on
 * ReadAt and clears the image view. Failure calls showSdkBanner(false) again.
 */
package com.zalratec.vmnovel.ui.activity.read

import android.widget.ImageView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.AdBean

/**
 * 底部横幅 SDK 广告结果回调，行为与 [BottomBannerFallbackListener] 相同。
 */
class BottomBannerRetryListener(
    private val readAt: ReadAt,
    private val bean: AdBean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            readAt.setBannerSdkId(bean.sdk_id)
            // Only the bitmap is cleared; the click listener set on this view earlier stays
            // attached.
            readAt.findViewById<ImageView>(R.id.ivBottomBanner).setImageBitmap(null)
        } else {
            readAt.showSdkBanner(false)
        }
    }
}
