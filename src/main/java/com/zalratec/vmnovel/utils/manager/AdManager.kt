/*
 * Talks to the app server about ads. getApiAd fetches one ad and hands it to a callback, or hands
 * null on a failed call or a code that is not a success; apiBack and apiAdBack both go through
 * report. preloadApiReadAd keeps fetched reader ads in apiReadAds, keyed by the position string.
 * showPreloadedVideo uses up the rewarded ad held in AdManagerADMOB.
 */
package com.zalratec.vmnovel.utils.manager

import android.app.Activity
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.data.entity.ApiAdResp
import com.zalratec.vmnovel.data.entity.BaseBean
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.utils.FunUtils

/** Ads served by the app's own server: fetching, reporting, reader preloads. */
object AdManager {
    /** Reader API ads preloaded per position. */
    val apiReadAds = HashMap<String, AdBean>()

    fun getApiAd(type: Int, sdkId: Int, tagId: String?, callback: (AdBean?) -> Unit) {
        BookApi.getInstance().getApiAd(type, sdkId, tagId).subscribe(object : ResultObserver<ApiAdResp>() {
            override fun onFinish(success: Boolean, resp: ApiAdResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                // A null resp gives a null code, so the callback gets null whenever
                // FunUtils.isSuccess rejects the code.
                callback(if (FunUtils.isSuccess(resp?.code)) resp?.result else null)
            }

            override fun getClassType(): Class<ApiAdResp> = ApiAdResp::class.java
        })
    }

    /** action: 0 shown, 1 clicked, 2 requested. */
    fun apiBack(ad: AdBean, action: Int = 0) = report(ad.position, action, ad.sdk_id.toString())

    fun apiAdBack(adPosition: String, type: Int, extra: Int, merchant: String) = report(adPosition, type, merchant)

    private fun report(adPosition: String?, action: Int, merchant: String) {
        BookApi.getInstance().reportAd(adPosition, action, merchant).subscribe(object : ResultObserver<BaseBean>() {
            override fun getClassType(): Class<BaseBean> = BaseBean::class.java
        })
    }

    fun preloadApiReadAd(adPosition: String) {
        val bean = FunUtils.getAdBean(adPosition) ?: return
        // The position string is also the numeric ad type, so it must parse as an Int or toInt
        // throws; e.g. "5" requests type 5. A null result stores nothing, so an earlier preload
        // for the position stays.
        getApiAd(adPosition.toInt(), bean.sdk_id, bean.tag_id) { if (it != null) apiReadAds[adPosition] = it }
    }

    /** Shows a preloaded AdMob rewarded video when there is one. */
    fun showPreloadedVideo(adPosition: String, activity: Activity): Boolean {
        val ad = AdManagerADMOB.rewardedAd ?: return false
        // The field is cleared before show, so a second call returns false until another rewarded
        // ad is stored there.
        AdManagerADMOB.rewardedAd = null
        ad.show(activity) { }
        return true
    }
}
