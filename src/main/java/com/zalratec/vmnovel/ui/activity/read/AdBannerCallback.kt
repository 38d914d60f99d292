/*
 * Applies the result of a bottom-banner ad request on the reading screen. An AdBean becomes a
 * clickable image, and its load outcome goes to AdImageLoadListener. Null hands the slot back to
 * the SDK banner.
 */
package com.zalratec.vmnovel.ui.activity.read

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.MLog
import com.zalratec.vmnovel.utils.imgloader.ImgLoader
import com.zalratec.vmnovel.utils.manager.AdManager

/**
 * 底部条幅广告回调：
 * - bean 非空：加载 ivBottomBanner、挂 click 跳转 + apiBack 上报
 * - bean 为空：切回 SDK 广告
 */
class AdBannerCallback(
    private val readAt: ReadAt,
    private val defaultBean: AdBean
) : (AdBean?) -> Unit {
    override fun invoke(bean: AdBean?) {
        // The result may arrive after the activity is destroyed, so no views are touched in that
        // case.
        if (readAt.isDestroyed) return
        if (bean != null) {
            readAt.setBannerSdkId(defaultBean.sdk_id)
            // Cancels any earlier Glide load into the same view, so that load cannot overwrite the
            // new image.
            Glide.with(readAt).clear(readAt.findViewById<ImageView>(R.id.ivBottomBanner))
            ImgLoader.loadListener(bean.img_url, readAt.findViewById<ImageView>(R.id.ivBottomBanner), AdImageLoadListener(readAt))
            MLog.e("==========>>> ${bean.img_url}")
            AdManager.apiBack(bean)
            readAt.findViewById<ImageView>(R.id.ivBottomBanner).setOnClickListener {
                // The click report passes 1, unlike the report sent when the banner is set up.
                AdManager.apiBack(bean, 1)
                readAt.runOnUiThread {
                    FunUtils.bannerIntent(readAt, bean.jump_id, bean.book_id, bean.jump_url)
                }
            }
        } else {
            readAt.showSdkBanner(false)
        }
    }
}
