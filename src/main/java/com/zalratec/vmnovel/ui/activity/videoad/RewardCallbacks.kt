/*
 * Three callbacks for the reward-video page and the ad refresh. The show listener drives
 * RewardVideoActivity through an ad's full-screen life, and the reward listener only logs.
 * AdInfoObserver writes a fresh ad list into the start-up data, which FunUtils' slot lookups read
 * on each call.
 */
package com.zalratec.vmnovel.ui.activity.videoad

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.AdInfoResp
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.MLog

/** Follows a shown full-screen ad: showing stops the load timeout, closing ends the page, a show failure retries. */
class RewardedAdShowListener(private val activity: RewardVideoActivity) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        activity.isLoadingAd = false
        activity.dismissLoading()
    }

    override fun onAdDismissedFullScreenContent() {
        activity.finish()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        activity.handleError()
    }
}

/**
 * Earning the reward only writes a log line; no state changes here.
 */
class RewardedAdCallback : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(reward: RewardItem) {
        MLog.e("==========>>> 激励视频奖励")
    }
}

/** Stores the refreshed ad list into the startup data. */
class AdInfoObserver : ResultObserver<AdInfoResp>() {
    override fun onSuccess(t: AdInfoResp) {
        super.onSuccess(t)
        // Only a 200 code replaces the list, and when no start-up bean is loaded the safe call
        // skips the write.
        if (FunUtils.isSuccess(t.code)) XsApp.getInstance().getSysInitBean()?.ad_list = t.result
    }

    override fun getClassType(): Class<AdInfoResp> = AdInfoResp::class.java
}
