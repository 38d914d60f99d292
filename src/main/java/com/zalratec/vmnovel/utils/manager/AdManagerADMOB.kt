/*
 * Wraps the Google Mobile Ads SDK for the reading screen: init starts the SDK with the app
 * instance, loadReadBanner builds an adaptive banner inside a caller's container, and preloadFeed
 * sends native ad requests for chapter positions. All state lives in this singleton: one shared
 * banner view that each banner load replaces, plus per-position loading flags. Each load path
 * looks up or reports through FunUtils and AdManager with the key "8". Feed loads are rationed by
 * a countdown stored in the "adConfig" preferences.
 */
package com.zalratec.vmnovel.utils.manager

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.blankj.utilcode.util.SPUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.MLog

object AdManagerADMOB {
    var mTestDeviceId = "02E92C7C063F7266C8573073FE537EE5"

    /**
     * Cleared by the native-ad callback in preloadFeed for the matching position.
     */
    var isLoadingChapterCenter: Boolean = false
    var isLoadingChapterEnd: Boolean = false
    /**
     * Holds one banner at a time; loadReadBanner destroys the previous one before creating the
     * next.
     */
    var bannerReadView: AdView? = null


    var rewardedAd: RewardedAd? = null

    fun init() {
        // Initializes against the application instance, not an activity.
        MobileAds.initialize(XsApp.getInstance())
    }


    /**
     * 加载阅读页的刷新Banner广告
     */
    fun loadReadBanner(container: ViewGroup, adPosition: String, refreshUnit: Int = 60, callback: (Boolean) -> Unit) {
        // Tears down the previous banner first so this singleton never keeps two live banners.
        bannerReadView?.destroy()
        AdManager.apiAdBack(adPosition, 2, 0, "8")
        // Throws ClassCastException if the container's context is not an Activity.
        val activity: Activity = container.context as Activity
        bannerReadView = AdView(activity)
        val windowManager: WindowManager = container.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.getDefaultDisplay()
        val outMetric = DisplayMetrics()
        display.getMetrics(outMetric)

        val density: Float = outMetric.density

        // A container that is not laid out yet reports width 0, so the full screen width is used
        // instead. For example, 1080 px at density 2.75 gives 392 dp for the adaptive size.
        var adWidthPx: Float = container.width.toFloat()
        if (adWidthPx == 0f) adWidthPx = outMetric.widthPixels.toFloat()
        val adWidth = (adWidthPx / density).toInt()

        bannerReadView?.adUnitId = FunUtils.getAdMerchantCodeId(adPosition, "8")
        // The SDK picks the banner height for this width and the current orientation.
        bannerReadView?.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(container.context, adWidth)
        bannerReadView?.adListener = object : AdListener() {
            override fun onAdClosed() {
                container.removeAllViews()
            }

            // Reports failure to the caller and destroys the view; no retry is made.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                callback(false)
                bannerReadView?.destroy()
            }

            override fun onAdLoaded() {
                AdManager.apiAdBack(adPosition, 0, 0, "8")
                callback(true)
            }

            override fun onAdClicked() {
                AdManager.apiAdBack(adPosition, 1, 0, "8")
            }

            override fun onAdOpened() {}
        }

        // The view is attached before the request is sent, so the container is cleared even if
        // loading later fails.
        bannerReadView?.let {
            container.removeAllViews()
            container.addView(it, getUnifiedBannerLayoutParams(container.context as Activity))
        }

        val adRequest: AdRequest = AdRequest.Builder().build()
        bannerReadView?.loadAd(adRequest)

    }


    fun preloadRewardVideo(context: Context, adBean: AdBean, adPosition: String, back: VideoCallBackGG) {

        val adRequest: AdRequest = AdRequest.Builder().build()

    }

    /**
     * 预加载阅读页的信息流广告
     *
     * 信息流广告pos为3的时候,为 章节文章中， pos为9的时候，为章节尾部。
     */
    fun preloadFeed(context: Activity, adPosition: String) {
        // Skips entirely when no merchant code is configured for this position.
        if (!FunUtils.isAdMerchantExist(adPosition, "8")) return

        // 0 stops all loads, a positive count is decremented and saved on each call, and a
        // negative value is left as is, so loads continue.
        var remainingFeedLoads = SPUtils.getInstance("adConfig").getInt(adPosition + "-8-num")

        if (remainingFeedLoads == 0) {
            return
        }

        if (remainingFeedLoads > 0) {
            remainingFeedLoads--
            SPUtils.getInstance("adConfig").put(adPosition + "-8-num", remainingFeedLoads)
            MLog.e("==========>>> admob 章节中剩余数  $remainingFeedLoads")
        }


        // End of chapter requests one native ad and other positions two. The do-while sends one
        // request per pass, so with adCount 2 it runs twice.
        val adCount = if (adPosition == AdPostion.READ_CHAPTER_END) 1 else 2
        if (adCount > 0) {

            var count = 0
            do {
                count++
                val adRequest: AdRequest = AdRequest.Builder().build()
                AdLoader.Builder(context, FunUtils.getAdMerchantCodeId(adPosition, "8")).forNativeAd {

                    if (adPosition == AdPostion.READ_CHAPTER_CENTER) {
                        isLoadingChapterCenter = false
                    } else if (adPosition == AdPostion.READ_CHAPTER_END) {
                        isLoadingChapterEnd = false
                    }
                }.withAdListener(object : AdListener() {
                }).build().loadAd(adRequest)
            } while (adCount > count)

        }
    }

    /**
     * 获取阅读页的信息流广告view，只触发预加载，始终返回null
     */
    fun getReadFeedAdView(context: Context, adPosition: String): View? {
        // The cast requires an Activity because AdLoader is built from it in preloadFeed.
        preloadFeed(context as Activity, adPosition)
        return null
    }


    fun hasFeedViewAd(adPosition: String): Boolean {
        return false
    }

    private fun getUnifiedBannerLayoutParams(activity: Activity): FrameLayout.LayoutParams {
        val screenSize: Point = Point()
        // Height is width / 6.4, so a 1080 px wide screen gives a 169 px tall slot.
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize)
        return FrameLayout.LayoutParams(
                screenSize.x,
                Math.round(screenSize.x / 6.4f)
        )
    }

    /**
     * Callback type for handing back a loaded rewarded ad.
     */
    interface VideoCallBackGG {
        fun callBack(ad: RewardedAd)
    }
}
