/*
 * Shows a full-screen rewarded video ad for one ad position and book, then tells the rest of the
 * app what happened through EventBus when the screen closes. The companion entry point first tries
 * a preloaded video, skips the chapter-show ad on 2G or 3G, and otherwise starts this activity
 * with "adpos" and "bookId" extras. initDatas reads those extras, shows a toast for the position,
 * arms a 5-second timeout and calls loadAdForPosition, which picks AppLovin MAX, Google AdMob or a
 * faid check from the ad bean's sdk_id. While isLoadingAd is true the back key is swallowed, and
 * onDestroy grants free time or posts resume events depending on the position.
 */
package com.zalratec.vmnovel.ui.activity.videoad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.zalratec.vmnovel.AppConfig
import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.BaseActivity
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.AutoTurnPageEvent
import com.zalratec.vmnovel.data.entity.FreeTimeResp
import com.zalratec.vmnovel.data.entity.ListenBookEvent
import com.zalratec.vmnovel.data.entity.ReLoadChapterEvent
import com.zalratec.vmnovel.data.entity.RewardVideoEvent
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.MLog
import com.zalratec.vmnovel.utils.manager.AdManager
import com.zalratec.vmnovel.utils.manager.AdManagerTD
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * 功能：激励视频Activity
 */
class RewardVideoActivity : BaseActivity() {
    /**
     * Ad position key from the "adpos" extra; it selects the ad bean, the merchant id, the toast
     * and the outcome in onDestroy.
     */
    private var adPosition = ""
    private var bookId = 0
    /**
     * Posted from initDatas so the screen closes if nothing has displayed 5 seconds later.
     */
    var timeoutRunnable: LoadTimeoutRunnable? = null
    /**
     * Counts loadAdForPosition calls, incremented before loading, so handleError allows one retry:
     * the first attempt makes it 1, the retry makes it 2.
     */
    var loadCount = 0
    /**
     * Starts true; the MAX onAdDisplayed callback sets it false, and resetAdState sets it true
     * again before each MAX or AdMob rewarded load.
     */
    var isLoadingAd = true
    var loadTimeOut = false
    private var downloadActiveShown = false
    /**
     * Consecutive MAX load failures, kept as a Double so it feeds pow directly; a successful load
     * resets it to 0.
     */
    var retryAttempt = 0.0
    /**
     * Assigned only in loadMaxAd, so the MAX listener and reloadAd must not run before that call.
     */
    lateinit var maxRewardedAd: MaxRewardedAd
    /**
     * Loaders dereference it with !!, which holds because loadAdForPosition finishes early when
     * getAdBean returns null.
     */
    var adBean: AdBean? = null
    var rewardedAd: RewardedAd? = null
    var rewardedInterstitialAd: RewardedInterstitialAd? = null

companion object {
        /**
         * As an invoke operator it lets callers write RewardVideoActivity(activity, pos, id); when
         * a preloaded video is shown, this activity is not started.
         */
        operator fun invoke(context: Activity, adpos: String, bookId: Int) {
            if (!AdManager.showPreloadedVideo(adpos, context)) {
                if (adpos == AdPostion.VIDEO_CHAPTER_SHOW) {
                    val netType = NetworkUtils.getNetworkType()
                    // On 2G or 3G the chapter-show ad is skipped and the stored counter is lowered
                    // by one, e.g. 3 becomes 2, or a missing value becomes -1.
                    if (netType == NetworkUtils.NetworkType.NETWORK_2G || netType == NetworkUtils.NetworkType.NETWORK_3G) {
                        SPUtils.getInstance()
                            .put(AppConfig.getAdCountKey(), SPUtils.getInstance().getInt(AppConfig.getAdCountKey(), 0) - 1)
                        return
                    }
                }
                val intent = Intent(context, RewardVideoActivity::class.java)
                intent.putExtra("adpos", adpos)
                intent.putExtra("bookId", bookId)
                context.startActivity(intent)
            }
        }
        fun start(context: Activity, adpos: String, bookId: Int) = invoke(context, adpos, bookId)
    }

    override fun getLayoutId(): Int = R.layout.layout_ad_container

    override fun getPageName(): String = "激励视频页"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both window settings come before super.onCreate because Android requires
        // requestWindowFeature to run before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun configViews() {
    }

    /**
     * Marks a fresh load: back is blocked again and the timeout flag is cleared.
     */
    private fun resetAdState() {
        isLoadingAd = true
        loadTimeOut = false
    }

    /**
     * Only READ_START_DOUBLE_AD produces an event here; it can be posted from the AdMob loaders,
     * the MAX reward callback and onDestroy.
     */
    private fun postRewardVideoEvent() {
        if (adPosition == AdPostion.READ_START_DOUBLE_AD) {
            EventBus.getDefault().post(RewardVideoEvent(false, 0))
        }
    }

    /**
     * The MAX ad is shown as soon as it loads, and the screen closes when the ad is hidden or the
     * user is rewarded; apiBack gets code 2 before loading, 0 on load and 1 on click.
     */
    private fun loadMaxAd() {
        resetAdState()
        AdManager.apiBack(adBean!!, 2)
        maxRewardedAd =
            MaxRewardedAd.getInstance(FunUtils.getAdMerchantCodeId(adPosition, "3"), this)
        maxRewardedAd.setListener(object : MaxRewardedAdListener {
            // Takes the activity explicitly so the delayed lambda calls loadAd on the current
            // maxRewardedAd property.
            private fun reloadAd(activity: RewardVideoActivity) {
                activity.maxRewardedAd.loadAd()
            }

            override fun onAdLoaded(ad: MaxAd?) {
                AdManager.apiBack(adBean!!, 0)
                retryAttempt = 0.0
                dismissLoading()
                maxRewardedAd.showAd()
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                isLoadingAd = false
            }

            override fun onAdClicked(ad: MaxAd?) {
                AdManager.apiBack(adBean!!, 1)
            }

            override fun onAdHidden(ad: MaxAd?) {
                finish()
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                // Worked values: retryAttempt 1 gives 2000 ms, 3 gives 8000 ms, and from 6 on min
                // holds the delay at 64000 ms.
                retryAttempt++
                // Exponential backoff: 2^n seconds, capped at 64 seconds
                val delayMillis = TimeUnit.SECONDS.toMillis(
                    2.0.pow(min(6.0, retryAttempt)).toLong()
                )
                // A no-argument Handler uses the calling thread's Looper for the delayed retry.
                Handler().postDelayed({ reloadAd(this@RewardVideoActivity) }, delayMillis)
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                // A display failure reloads at once without backoff and leaves retryAttempt
                // unchanged; the next onAdLoaded shows the ad again.
                maxRewardedAd.loadAd()
            }

            override fun onRewardedVideoStarted(ad: MaxAd?) {
            }

            override fun onRewardedVideoCompleted(ad: MaxAd?) {
            }

            override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
                // The event is posted before finish; the position-specific outcome then runs in
                // onDestroy.
                postRewardVideoEvent()
                finish()
            }
        })
        maxRewardedAd.loadAd()
    }

    /**
     * A load failure here only clears the field; no retry or finish is started from this callback.
     */
    private fun loadAdmobRewardedInterstitial(adUnitId: String) {
        val adRequest = AdRequest.Builder().build()
        postRewardVideoEvent()
        RewardedInterstitialAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedInterstitialAd = null
                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    rewardedInterstitialAd = ad
                    rewardedInterstitialAd?.setFullScreenContentCallback(RewardedAdShowListener(this@RewardVideoActivity))
                    rewardedInterstitialAd?.show(
                        this@RewardVideoActivity,
                        RewardedAdCallback()
                    )
                }
            })
    }

    /**
     * Always uses the READ_START_DOUBLE_AD merchant id for sdk "8", whatever adPosition is; a load
     * failure posts the event and closes the screen.
     */
    private fun loadAdmobRewardedAd() {
        resetAdState()
        val adRequest = AdRequest.Builder().build()
        postRewardVideoEvent()
        AdManager.apiBack(adBean!!, 2)
        RewardedAd.load(
            this,
            FunUtils.getAdMerchantCodeId(AdPostion.READ_START_DOUBLE_AD, "8"),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    postRewardVideoEvent()
                    finish()
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    if (rewardedAd != null) {
                        rewardedAd?.setFullScreenContentCallback(
                            RewardedAdShowListener(this@RewardVideoActivity)
                        )
                    }

                    // The earned-reward listener does nothing; outcome handling for the position
                    // lives in onDestroy.
                    rewardedAd?.show(
                        this@RewardVideoActivity,
                        OnUserEarnedRewardListener { })
                }
            })
    }

    private fun loadGdt(codeId: String) {
    }

    private fun loadGdtFull(codeId: String) {
    }

    private fun loadFullScreenVideo(adUnitId: String) {
    }

    /**
     * Only the faid validity check is shown; an invalid faid goes through handleError.
     */
    private fun loadFaidVideo() {
        if (!AdManagerTD.isValidFaid(adPosition)) {
            handleError()
            return
        }
    }

    /**
     * Retries only on the first attempt and when the recycle switch is not 0; a missing system
     * config also counts as not 0, since null != 0.
     */
    fun handleError() {
        if (loadCount <= 1 && XsApp.getInstance().getSysInitBean()?.sys_conf?.videoad_recycle_switch != 0) {
            loadAdForPosition()
        } else {
            finish()
        }
    }

    /**
     * Increments loadCount before anything else so handleError sees this attempt, then dispatches
     * on sdk_id as a string.
     */
    private fun loadAdForPosition() {
        loadCount++
        adBean = FunUtils.getAdBean(adPosition)
        if (adBean == null) {
            finish()
            return
        }
        val sdkId = adBean!!.sdk_id.toString()
        MLog.e("=============>>>> 加载$adPosition-->${adBean!!.sdk_id} 视频广告")

        when (sdkId) {
            "8" ->
                loadAlternatingAdmob()
            "3" -> loadMaxAd()
            "10" -> loadFaidVideo()
            else -> {
                // For the four double-ad positions a merged id such as "123|456" loads the
                // full-screen video with "456"; "123|0" or an id without "|" falls through to
                // loadAdWithCode with the whole merged id.
                val mergeId = FunUtils.getAdMerchantCodeId(adPosition)
                if (adPosition in listOf(
                        AdPostion.LISTEN_DOUBLE_AD,
                        AdPostion.CACHE_DOUBLE_AD,
                        AdPostion.READ_START_DOUBLE_AD,
                        AdPostion.SCROLL_DOUBLE_AD
                    )
                ) {
                    // A merged id "a|b" carries a full-screen video id after the separator
                    if (mergeId.contains("|")) {
                        val split = mergeId.split("|")
                        if (split.size > 1 && split[1] != "0") {
                            MLog.e("=============>>>> 加载全屏视频")
                            loadFullScreenVideo(split[1])
                            return
                        }
                    }
                }
                loadAdWithCode(mergeId)
            }
        }
    }

    /**
     * The flag is kept in SPUtils under "isVideocCode" and defaults to true, so the first call
     * loads the rewarded ad and the alternation persists across launches.
     */
    private fun loadAlternatingAdmob() {
        val adMerchantCodeId = FunUtils.getAdMerchantCodeId(AdPostion.LISTEN_DOUBLE_AD, "8")
        // A merchant id of length 0 or 1 skips the alternation and always uses the rewarded ad.
        if (adMerchantCodeId != null && adMerchantCodeId.length > 1) {
            // Alternate between the two AdMob formats on each call
            val isVideoCodeFlag = SPUtils.getInstance().getBoolean("isVideocCode", true)
            if (isVideoCodeFlag) {
                SPUtils.getInstance().put("isVideocCode", false)
                loadAdmobRewardedAd()
            } else {
                SPUtils.getInstance().put("isVideocCode", true)
                loadAdmobRewardedInterstitial(adMerchantCodeId)
            }
        } else {
            loadAdmobRewardedAd()
        }
    }

    private fun loadAdWithCode(mergeId: String) {
    }

    override fun onBackPressed() {
        // Back is ignored while isLoadingAd is true. The 5-second LoadTimeoutRunnable is then the way
        // out.
        if (!isLoadingAd) {
            super.onBackPressed()
        }
    }

    /**
     * Returning true consumes the back key while loading, so it cannot close the activity through
     * this path either.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLoadingAd) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initDatas() {
        // Missing extras default to "" and 0; an empty position matches no toast branch.
        adPosition = intent.getStringExtra("adpos") ?: ""
        bookId = intent.getIntExtra("bookId", 0)
        val conf = XsApp.getInstance().getSysInitBean()?.sys_conf

        if (adPosition == AdPostion.LISTEN_DOUBLE_AD || adPosition == AdPostion.VIDEO_PLAYER) {
            ToastUtils.showLong("即将开启听书模式")
        } else if (adPosition == AdPostion.READ_FREE_AD) {
            ToastUtils.showLong("即将进入免广告模式")
        } else if (adPosition == AdPostion.SCROLL_DOUBLE_AD) {
            ToastUtils.showLong("即将进入自动阅读模式")
        } else if (adPosition == AdPostion.VIDEO_CHAPTER_SHOW || adPosition == AdPostion.VIDEO_CHAPTER_SHOW_FULL) {
            // A null conf makes this comparison false and shows the free-mode toast; with 0, tips
            // such as "A,B,C" are split into 3 and one index from randomIndex(3) is shown, with
            // literal "\n" sequences turned into line breaks.
            if (conf?.skip_ad_time_chapter == 0) {
                var showTip = conf?.chapter_show_tiptext ?: ""
                if (!TextUtils.isEmpty(showTip)) {
                    val split = showTip.split(",")
                    val index = FunUtils.randomIndex(split.size)
                    val tipstr = showTip.split(",")[index].replace("\\n", "\n")
                    ToastUtils.showLong(tipstr)
                }
            } else {
                ToastUtils.showLong("即将进入免广告模式")
            }
        }

        timeoutRunnable = LoadTimeoutRunnable()
        // Posted before the first load so the 5-second window covers the whole load.
        findViewById<FrameLayout>(R.id.flAdContainer).postDelayed(timeoutRunnable!!, 5000)

        loadAdForPosition()
    }

    /**
     * Runs however the screen closes (reward, hide, load failure, timeout or back), so each
     * position's outcome is handled once here; positions not listed post nothing.
     */
    override fun onDestroy() {
        XsApp.getInstance().reportEvent(AppConstants.EVENT_REWARD_VIDEO_CLOSE, AppConstants.LABEL_CLOSED)
        when (adPosition) {
            AdPostion.READ_FREE_AD, AdPostion.VIDEO_READ_CYCLE -> {
                requestVideoFreeTime()
            }
            AdPostion.VIDEO_CHAPTER_SHOW -> {
                requestVideoFreeTime(1)
            }
            AdPostion.VIDEO_READ_FREE_ADD -> {
                // The key carries AppConfig.getKeySuffix so the flag is stored per suffix.
                val key = "readDailyRestDialog" + AppConfig.getKeySuffix()
                SPUtils.getInstance().put(key, true)
                EventBus.getDefault().post(ReLoadChapterEvent())
            }
            AdPostion.VIDEO_PLAYER, AdPostion.LISTEN_DOUBLE_AD -> {
                EventBus.getDefault().post(ListenBookEvent())
            }
            AdPostion.READ_START_DOUBLE_AD -> {
                postRewardVideoEvent()
            }
            AdPostion.SCROLL_DOUBLE_AD -> {
                EventBus.getDefault().post(AutoTurnPageEvent(1))
            }
        }
        super.onDestroy()
    }

    /**
     * c is 0 for read-free and read-cycle positions and 1 for chapter show; it is sent to the API
     * and echoed in RewardVideoEvent(true, c) after a successful response stores free_expire and
     * refreshes ad info.
     */
    private fun requestVideoFreeTime(c: Int = 0) {
        BookApi.getInstance().postVideoFreeTime(c)
            .subscribe(object : ResultObserver<FreeTimeResp>() {
                override fun onSuccess(result: FreeTimeResp) {
                    super.onSuccess(result)
                    if (FunUtils.isSuccess(result.code)) {
                        XsApp.getInstance().setFreeExpire(result!!.result!!.free_expire)
                        getAd()
                        EventBus.getDefault().post(RewardVideoEvent(true, c))
                    }
                }

                override fun getClassType(): Class<FreeTimeResp> {
                    return FreeTimeResp::class.java
                }
            })
    }

    fun getAd() {
        BookApi.getInstance().getAdInfo().subscribe(AdInfoObserver())
    }

    /**
     * Inner class so it reads the activity's isLoadingAd; if an ad has already displayed it does
     * nothing.
     */
    inner class LoadTimeoutRunnable : Runnable {
        override fun run() {
            if (isLoadingAd) {
                dismissLoading()
                loadTimeOut = true
                finish()
            }
        }
    }

}
