/*
 * Runs the splash screen. Until the privacy preference is agreed, it only shows the privacy
 * dialog. After that it watches the view model's splash ad type, preloads feed ads and picks a
 * splash path per type, which ends in a 16 ms progress loop. When that loop ends, or when the user
 * comes back after tapping an ad, jump2Main routes by the push_extras value and the pushed book
 * id. clickAd, pushExtras and pushbookId are the state these paths share.
 */
package com.zalratec.vmnovel.ui.activity.launch

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.AppConfig
import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.FindBookEvent
import com.zalratec.vmnovel.data.entity.PrivateEvent
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.databinding.AtLaunchBinding
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.ui.activity.main.HomeAt
import com.zalratec.vmnovel.ui.activity.userPrefs.UserPrefsAt
import com.zalratec.vmnovel.utils.DialogUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.LogUpUtils
import com.zalratec.vmnovel.utils.MLog
import com.zalratec.vmnovel.utils.imgloader.ImgLoader
import com.zalratec.vmnovel.utils.manager.AdManager
import com.zalratec.vmnovel.utils.manager.AdManagerADMOB
import com.zalratec.vmnovel.utils.manager.AdManagerGDT
import com.zalratec.vmnovel.utils.manager.AdManagerTD
import com.zalratec.vmnovel.utils.manager.PrefsManager
import io.reactivex.android.schedulers.AndroidSchedulers

class LaunchAt : BaseAt<AtLaunchBinding, LaunchVM>() {
    companion object {
        const val PUSH_EXTRAS = "push_extras"

        /**
         * Operator invoke lets callers write LaunchAt(context, extras); the string travels as the
         * push_extras extra and is read back in initParam.
         */
        operator fun invoke(activity: Context, pushExtras: String) {
            val intent = Intent(activity, LaunchAt::class.java)
            intent.putExtra(PUSH_EXTRAS, pushExtras)
            activity.startActivity(intent)
        }
    }

    private var pushExtras: String? = null
    /**
     * Set when the splash ad image is tapped with an http jump_url; it halts the progress loop and
     * makes onResume route onward.
     */
    internal var clickAd = false
    /**
     * Start of the current timed step in milliseconds, reset by resetTime and logConsumeTime.
     */
    private var stepStartTime: Long = 0
    var loadSplashAdCount: Int = 0
    /**
     * Book id from the latest FindBookEvent; 0 means none, and jump2Main then opens HomeAt without
     * a book.
     */
    var pushbookId = 0
    /**
     * False from onPause until the next onResume.
     */
    var isOnResumeState: Boolean = true

    /**
     * Logs the milliseconds since stepStartTime and restarts the clock, so consecutive calls each
     * measure only their own step.
     */
    private fun logConsumeTime(tag: String) {
        MLog.e("耗时--$tag = ${System.currentTimeMillis() - stepStartTime}")
        resetTime()
    }

    // No splash ad is loaded for types "2" and "3": both go on as after a failed load.
    private fun loadCsj() {
        handleLoadError()
    }

    private fun loadGdt() {
        handleLoadError()
    }

    /**
     * Reschedules itself every 16 ms and adds 16 to current, so max acts as a duration in
     * milliseconds. Example: max 1500 gives ticks 0, 16 … 1488 with progress up to 0.992; at 1504
     * the else branch runs, about 94 ticks in.
     */
    private fun startProgress(max: Int, current: Int) {
        viewModel.getCountDownValue().set(0)
        binding.splashProgress.postDelayed({
            // After an ad tap the loop stops without jumping; onResume finishes the route when the
            // user returns.
            if (clickAd) return@postDelayed
            if (current < max && !viewModel.isSkipped()) {
                binding.splashProgress.progress = (current.toFloat() / max.toFloat())
                startProgress(max, current + 16)
            } else {
                // A skip leaves the bar where it stopped but still routes on.
                if (!viewModel.isSkipped()) {
                    binding.splashProgress.progress = 1f
                }
                jump2Main()
            }
        }, 16)
    }

    /**
     * "backtime" only closes the splash and "backToForeground" closes it without opening a screen.
     * Any other value, null included, opens HomeAt (with pushbookId when non-zero) if
     * PrefsManager.hasSetCateSex() is true, and UserPrefsAt otherwise.
     */
    private fun jump2Main() {
        if (pushExtras == "backtime") {
            finish()
            return
        }
        if (pushExtras != "backToForeground") {
            if (PrefsManager.hasSetCateSex()) {
                if (pushbookId != 0) {
                    HomeAt.invoke(this, pushbookId)
                } else {
                    startActivity(HomeAt::class.java)
                }
            } else {
                UserPrefsAt.invoke(this)
            }
        }
        finish()
    }

    /**
     * Requests an ad for the splash bean's sdk_id and tag_id. A result shows the image and gives a
     * 4000 ms countdown; no result reports a failure and falls back to 1500 ms.
     */
    private fun loadAdApi() {
        val splashAdBean = viewModel.getSplashAdBean()
        if (splashAdBean != null) {
            AdManager.getApiAd(1, splashAdBean.sdk_id, splashAdBean.tag_id) {
                if (it != null) {
                    binding.adImage.visibility = View.VISIBLE
                    ImgLoader.loadImg(binding.adImage, it.img_url)
                    //事件上报
                    AdManager.apiBack(it)
                    // Taps only count when jump_url contains "http"; then clickAd stops the
                    // countdown and the click is reported with apiBack(it, 1).
                    binding.adImage.setOnClickListener { _ ->
                        if (!TextUtils.isEmpty(it.jump_url) && it.jump_url.contains("http")) {
                            clickAd = true
                            //事件上报
                            AdManager.apiBack(it, 1)
                        }
                    }
                    startProgress(4000, 0)
                } else {
                    XsApp.getInstance().reportAdFailure("Api开屏", viewModel.getSplashAdBean()?.tag_id.toString())
                    startProgress(1500, 0)
                }
            }
        }
    }

    private fun loadTaoDou() {
        // Merchant code "1" for the splash slot under type "10" gives the plain 1500 ms countdown.
        if (FunUtils.getAdMerchantCodeId(AdPostion.SPLASH,"10") == "1"){
            startProgress(1500, 0)
        } else {
            // No TD splash ad is loaded: the countdown runs as after a failed load.
            handleLoadError()
        }
    }

    /**
     * 预加载信息流广告
     */
    private fun preloadAd() {
        // Nothing is preloaded on a return to foreground, or while "firstlaunch" is true; a
        // missing key counts as true.
        if (pushExtras != "backToForeground") {
            if (!SPUtils.getInstance().getBoolean("firstlaunch",true)) {
                val sysInitBean = XsApp.getInstance().getSysInitBean()
                val sysConf = sysInitBean?.sys_conf
                // A feed preload switch of 0 turns all preloading off; when the sys init data or
                // its config is absent, preloading goes ahead.
                if (sysInitBean != null && sysConf != null && sysConf.feedad_preload_switch == 0)
                    return
                // When the readDailyRestDialog flag for this key suffix is set, only the
                // reading-chapter slots are skipped; the SC_FEED, SJ_LIST and SJ_BANNER preloads
                // below still run.
                if (!SPUtils.getInstance().getBoolean("readDailyRestDialog" + AppConfig.getKeySuffix(), false)) {
                    if (FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_CENTER, "3"))
                        AdManagerGDT.preloadFeed(this,AdPostion.READ_CHAPTER_CENTER)
                    if (FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_END, "3"))
                        AdManagerGDT.preloadFeed(this,AdPostion.READ_CHAPTER_END)
                    FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_CENTER, "2")
                    FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_END, "2")
                    if (FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_CENTER, "10"))
                        AdManagerTD.preloadFeed(this,AdPostion.READ_CHAPTER_CENTER)
                    if (FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_END, "8"))
                        AdManagerADMOB.preloadFeed(this,AdPostion.READ_CHAPTER_END)
                    //ADMOB
                    if (FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_CENTER, "8"))
                        AdManagerADMOB.preloadFeed(this,AdPostion.READ_CHAPTER_CENTER)
                    if (FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_END, "10"))
                        AdManagerTD.preloadFeed(this,AdPostion.READ_CHAPTER_END)
                    if (FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_CENTER, "6"))
                        AdManager.preloadApiReadAd(AdPostion.READ_CHAPTER_CENTER)
                    if (FunUtils.isAdMerchantExist(AdPostion.READ_CHAPTER_END, "6"))
                        AdManager.preloadApiReadAd(AdPostion.READ_CHAPTER_END)
                }
                FunUtils.isAdMerchantExist(AdPostion.SC_FEED, "2")
                if (FunUtils.isAdMerchantExist(AdPostion.SC_FEED, "3"))
                    AdManagerGDT.preloadFeed(this,AdPostion.SC_FEED)
                FunUtils.isAdMerchantExist(AdPostion.SJ_LIST, "2")
                // SJ_LIST is preloaded when either the list or the banner slot has merchant "3".
                if (FunUtils.isAdMerchantExist(AdPostion.SJ_LIST, "3") || FunUtils.isAdMerchantExist(AdPostion.SJ_BANNER, "3"))
                    AdManagerGDT.preloadFeed(this,AdPostion.SJ_LIST)
                if (FunUtils.isAdMerchantExist(AdPostion.SJ_BANNER, "10"))
                    AdManagerTD.preloadFeed(this,AdPostion.SJ_BANNER)
            }
        }
    }

    private fun resetTime() {
        stepStartTime = System.currentTimeMillis()
    }

    fun getChannel(): String? {
        var result: String? = null
        try {
            // Reads the MTA_CHANNEL meta-data entry; "guan" is returned only when the package
            // lookup itself throws.
            val info = XsApp.getInstance().packageManager.getApplicationInfo(XsApp.getInstance().packageName, PackageManager.GET_META_DATA)
            result = info.metaData.getString("MTA_CHANNEL")
        } catch (e: PackageManager.NameNotFoundException) {
            result = "guan"
        }
        return result
    }

    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        isOnResumeState = false
    }

    override fun onResume() {
        super.onResume()
        isOnResumeState = true
        // Returning after an ad tap lands here. Since the progress loop stopped at the tap, this
        // is what moves the user on.
        if (clickAd) {
            jump2Main()
        }
    }

    /**
     * Shared fallback for splash types that load no ad: closes any dialog and runs the 1500 ms
     * countdown.
     */
    fun handleLoadError() {
        dismissDialog()
        startProgress(1500, 0)
    }

    /**
     * The empty body, with no call to super, means Back does nothing while the splash shows.
     */
    override fun onBackPressed() {
    }

    override fun initParam() {
        ImmersionBar.with(this)
                .reset()
                .navigationBarColor(R.color.colorStatusBar)
                .statusBarDarkFont(!FunUtils.isDarkTheme())
                .init()
        getChannel()
        pushExtras = intent.getStringExtra(PUSH_EXTRAS)
        // A launcher MAIN intent reaching an instance that is not the task root means the app's
        // task already exists, so this copy closes instead of restarting the flow.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
            }
        }
    }

    fun subscribeEvent() {
        // Keeps only the latest book id, set on the main thread; the subscription is handed to the
        // view model along with its others.
        val subscription = RxBus.getDefault().toObservable(FindBookEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    pushbookId = event.bookId
                }
        viewModel.addSubscribe(subscription)
    }

    override fun initData() {
        // Until AGREE_PRIVATE is true, only the privacy dialog runs. A PrivateEvent re-enters
        // initData, which gets past this check once the flag is stored as true.
        if (!SPUtils.getInstance().getBoolean("AGREE_PRIVATE",false)) {
            val subscription = RxBus.getDefault().toObservable(PrivateEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        initData()
                    }
            viewModel.addSubscribe(subscription)
            DialogUtils.showPrivacyDialog(this)
            return
        }
        subscribeEvent()
        PrefsManager.setCateSex(1)
        //加载闪屏广告
        LogUpUtils.userAction("打开APP", "用户登录", "无", "任意")
        // Null types are ignored. Each non-null value preloads feed ads, logs the time that took
        // and starts the matching splash path; unknown types get the plain 1500 ms countdown.
        viewModel.getSplashAdType().observeValue {
            it ?: return@observeValue
            resetTime()
            preloadAd()
            logConsumeTime("预加载广告~~~")
            MLog.e("========>>> 加载${it} 开屏")
            when (it) {
                "3" -> loadGdt()
                "2" -> loadCsj()
                "6" -> loadAdApi()
                "10" -> loadTaoDou()
                else -> startProgress(1500, 0)
            }
        }
        // Notification state is stored on BookApi.isPush as 1 when enabled, 0 otherwise.
        BookApi.isPush = if (FunUtils.isNotificationEnabled(this)) 1 else 0
        // A return to foreground only loads the foreground config; a normal launch runs initLaunch
        // and then the sys init request.
        if (pushExtras != null && pushExtras == "backToForeground") {
            viewModel.loadForegroundConfig()
        } else {
            viewModel.initLaunch()
            if (Build.VERSION.SDK_INT > 23) {
                viewModel.requestSysInit()
            } else {
                viewModel.requestSysInit()
            }
        }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.at_launch
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initViewObservable() {
    }

    override fun getPageName(): String {
        return AppConstants.ACT_SPLASH
    }
}
