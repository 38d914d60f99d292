/*
 * Receives whether an SDK banner filled the bottom slot for bean. On success it records bean's
 * sdk_id and blanks ivBottomBanner. On failure it asks showSdkBanner(false) for another SDK
 * attempt.
 */
package com.zalratec.vmnovel.ui.activity.read

import android.widget.ImageView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.AdBean

/**
 * 底部横幅 SDK 广告结果回调，行为与 [BottomBannerSdkListener] 相同。
 */
class BottomBannerFallbackListener(
    private val readAt: ReadAt,
    private val bean: AdBean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            readAt.setBannerSdkId(bean.sdk_id)
            // Blanking the image keeps a previously shown image banner from staying visible beside
            // the SDK ad.
            readAt.findViewById<ImageView>(R.id.ivBottomBanner).setImageBitmap(null)
        } else {
            readAt.showSdkBanner(false)
        }
    }
}
