/*
 * Hosts the app's home screen: one activity that builds a bottom tab bar and a matching list of
 * page fragments, then switches between them. Which tabs and which fragment classes are used
 * depends on the style strings in FunUtils (tmp_home_tab, tmp_book_city, tmp_book_rack,
 * tmp_classify, tmp_rank). In some styles a "mine" fragment also sits in a drawer. RxBus events
 * from elsewhere in the app are routed to handlers here that switch tabs, open the drawer, set
 * red-dot flags, preload feed ads and act on cached reward videos. App foreground and background
 * callbacks drive a splash screen after a long absence and report online time. Intents can carry a
 * book id to look up or a push extra that jumps to the shelf tab.
 */
package com.zalratec.vmnovel.ui.activity.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.SparseArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.AppConfig
import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.AdmobFeedEvent
import com.zalratec.vmnovel.data.entity.CSJFeedEvent
import com.zalratec.vmnovel.data.entity.ExitRecommendEvent
import com.zalratec.vmnovel.data.entity.FindBookEvent
import com.zalratec.vmnovel.data.entity.GdtFeedEvent
import com.zalratec.vmnovel.data.entity.HomeTabEvent
import com.zalratec.vmnovel.data.entity.ListenBookEvent
import com.zalratec.vmnovel.data.entity.OpenHomeDrawerEvent
import com.zalratec.vmnovel.data.entity.ReLoadChapterEvent
import com.zalratec.vmnovel.data.entity.RedDotFlagEvent
import com.zalratec.vmnovel.data.entity.RewardVideoCacheEvent
import com.zalratec.vmnovel.data.entity.TDFeedEvent
import com.zalratec.vmnovel.data.entity.UpdateBookFlagEvent
import com.zalratec.vmnovel.data.entity.WakeUpEvent
import com.zalratec.vmnovel.data.entity.addTimeEvent
import com.zalratec.vmnovel.databinding.AtHomeBinding
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.ui.activity.feedback.FeedbackAt
import com.zalratec.vmnovel.ui.activity.launch.LaunchAt
import com.zalratec.vmnovel.ui.activity.main.bookcity.BookCityDefaultFg
import com.zalratec.vmnovel.ui.activity.main.bookcity.BookCityStyleBFg
import com.zalratec.vmnovel.ui.activity.main.bookcity.BookCityStyleCFg
import com.zalratec.vmnovel.ui.activity.main.bookcity.BookCityStyleDFg
import com.zalratec.vmnovel.ui.activity.main.bookcity.BookCityFg
import com.zalratec.vmnovel.ui.activity.main.bookcity.BookCityVoiceFg
import com.zalratec.vmnovel.ui.activity.main.bookrack.ShelfGridFg
import com.zalratec.vmnovel.ui.activity.main.bookrack.ShelfListFg
import com.zalratec.vmnovel.ui.activity.main.bookrack.ShelfExtraFg
import com.zalratec.vmnovel.ui.activity.main.bookrack.ShelfDefaultFg
import com.zalratec.vmnovel.ui.activity.main.classify.ClassifyFg
import com.zalratec.vmnovel.ui.activity.main.mine.MineFg
import com.zalratec.vmnovel.ui.activity.main.mine.MineSubFg
import com.zalratec.vmnovel.ui.activity.main.mine.MineTabFg
import com.zalratec.vmnovel.ui.activity.main.mine.MineMainFg
import com.zalratec.vmnovel.ui.activity.main.push.PushTabFg
import com.zalratec.vmnovel.ui.activity.main.rank.Rank4Fg
import com.zalratec.vmnovel.ui.activity.main.rank.RankDefaultFg
import com.zalratec.vmnovel.ui.activity.main.rank.RankVoteFg
import com.zalratec.vmnovel.ui.activity.main.rank.RankSecondFg
import com.zalratec.vmnovel.ui.activity.main.rank.RankThirdFg
import com.zalratec.vmnovel.ui.activity.main.rank.RankFirstFg
import com.zalratec.vmnovel.ui.activity.main.view.TabView
import com.zalratec.vmnovel.ui.service.InitializeService
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.LogUpUtils
import com.zalratec.vmnovel.utils.MLog
import com.zalratec.vmnovel.utils.manager.AdManagerADMOB
import com.zalratec.vmnovel.utils.manager.AdManagerGDT
import com.zalratec.vmnovel.utils.manager.AdManagerTD
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.at_home.*
import org.greenrobot.eventbus.EventBus

/**
 * Listens to its own tab clicks through View.OnClickListener and to whole-app
 * foreground/background changes through Utils.OnAppStatusChangedListener.
 */
class HomeAt : BaseAt<AtHomeBinding, HomeVM>(), View.OnClickListener,
    Utils.OnAppStatusChangedListener {
    override fun getPageName() = AppConstants.PAGE_HOME

    /**
     * Order matters: the fragment at index i belongs to tab i+1, because onClick shows index 0 for
     * tab1, 1 for tab2, and so on. Every style branch must add fragments in the same order as its
     * visible tabs.
     */
    var fragments = mutableListOf<Fragment>()
    /**
     * Assigned only in styles "1", "7" and "10", where it is added to mineContainer instead of the
     * tab fragment list.
     */
    lateinit var mineFg: Fragment
    /**
     * The tab currently shown as selected. onClick compares views against it by identity to ignore
     * repeat taps.
     */
    lateinit var currentTab: TabView
    /**
     * Set once in initData to the starting fragment.
     */
    lateinit var currentFg: Fragment
    /**
     * Keyed by HomeTabEvent tab constants. Each style binds a different TabView to the same key,
     * so event handlers can find "the shelf tab" without knowing the layout order.
     */
    var tabMap = SparseArray<TabView>()
    /**
     * Time in milliseconds of the last move to the foreground. It starts at construction time and
     * is used by onBackground to compute time spent in the app.
     */
    var frontTime = System.currentTimeMillis()
    /**
     * Time in milliseconds of the last move to the background. It is -1 until onBackground first
     * runs, and it is reset to -1 after a splash is triggered.
     */
    var backTime = -1L

    companion object {
        private const val PUSH_EXTRAS = "PUSH_EXTRAS"
        /**
         * Window in milliseconds for the second back press: a second press within 1000 ms of the
         * first lets the activity close.
         */
        private const val EXIT_TIME = 1000L

        /**
         * Starts the home screen with a book id under extra key "14". initData reads that key with
         * default 0, so a bookId of 0 is treated as no book.
         */
        operator fun invoke(context: Context?, bookId: Int) =
            context?.startActivity(Intent(context, HomeAt::class.java).putExtra("14", bookId))

        /**
         * Starts the home screen with a push-extras string. The default "10" is the value
         * onNewIntent treats as "jump to the shelf tab".
         */
        operator fun invoke(context: Context?, pushExtras: String? = "10") =
            context?.startActivity(Intent(context, HomeAt::class.java).putExtra(PUSH_EXTRAS, pushExtras))


        /**
         * Uses the chat link only when qq_valid_number is configured ("0" or a missing config
         * means none) and QQ is installed. Otherwise it opens the feedback screen.
         */
        fun joinQQGroup(context: Context?) {
            // Falls back to "0" when the init config, its sys_conf or the number is absent. That
            // makes the condition below false, so feedback opens instead.
            val sysConfig = XsApp.getInstance().sysInitBean
            val qqValidNumber = sysConfig?.sys_conf?.qq_valid_number ?: "0"
            if (qqValidNumber != "0" && AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                // Builds a chat deep link with the configured number as the uin query parameter.
                val url = "mqqwpa://im/chat?chat_type=wpa&uin=$qqValidNumber"
                val chatIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // startActivity throws when no installed app handles the link's scheme. The catch
                // turns that into a short toast instead of a crash.
                try {
                    context?.startActivity(chatIntent)
                } catch (e: Exception) {
                    ToastUtils.showShort("客服QQ异常")
                }
            } else {
                // Uses !!, so a null context throws here instead of being skipped like the
                // context?. call above.
                FeedbackAt.start(context!!)
            }
        }

        /**
         * Base64-encodes the fixed literal with Android's Base64, then decodes the result back,
         * logging both strings. The decoded bytes equal the literal's bytes.
         */
        fun testDecode() {
            val origin =
                "5Yaw5a+S5Y2D5Y+kIOS4h+eJqeWwpOmdmQrlv4PlrpzmsJTpnZkg5pyb5oiR54us56WeCuW/g+elnuWQiOS4gCDmsJTlrpznm7jpmo8K5oOz6KeB6Iul5L2ZIOS4h+WPmOS4jeaDigrml6Dll5Tml6Dnl7Qg5peg5qyy5peg5rGCCuaXoOiIjeaXoOW8gyDml6DkuLrml6DmiJE="
            val encodeStr = Base64.encode(origin.toByteArray(), Base64.DEFAULT)
            MLog.e("=========>>> 加密后：${String(encodeStr)}")

            val decodeStr = Base64.decode(String(encodeStr), Base64.DEFAULT)
            MLog.e("=========>>> 解密密后：${String(decodeStr)}")
        }
    }

    /**
     * Stores two values. "readStartAd" is a future timestamp equal to now plus the configured
     * read_start_ad_time in seconds, converted to milliseconds. "readStartAdRealReadTime" is that
     * duration alone. With the default 2700 s, that is now + 2,700,000 ms (45 minutes) and
     * 2,700,000.
     */
    private fun saveReadStartAdTime(event: addTimeEvent) {
        SPUtils.getInstance().put(
            "readStartAd",
            System.currentTimeMillis() + (XsApp.getInstance().sysInitBean?.sys_conf?.read_start_ad_time ?: 2700) * 1000
        )
        // Keeps the duration apart from the deadline, so readers can know the full interval as
        // well as when it ends.
        SPUtils.getInstance().put("readStartAdRealReadTime", (XsApp.getInstance().sysInitBean?.sys_conf?.read_start_ad_time ?: 2700) * 1000)
    }

    /**
     * Asks the AdMob manager to preload a feed ad for the position named in the event, using this
     * activity as context.
     */
    private fun preloadAdmobFeed(event: AdmobFeedEvent) {
        AdManagerADMOB.preloadFeed(this@HomeAt, event.adPosition)
    }

    /**
     * Picks the system bar look from the theme. Dark theme gets a transparent navigation bar with
     * light status-bar icons. Light theme gets colorStatusBar with dark icons. reset() clears
     * earlier ImmersionBar settings first, so repeated calls from onClick start from defaults.
     */
    private fun initBar() {
        if (FunUtils.isDarkTheme()) {
            ImmersionBar.with(this)
                .reset()
                .navigationBarColor(R.color.transparent)
                .statusBarDarkFont(false)
                .init()
        } else {
            ImmersionBar.with(this)
                .reset()
                .navigationBarColor(R.color.colorStatusBar)
                .statusBarDarkFont(true)
                .init()
        }
    }

    /**
     * Subscribes one RxBus stream per event type, and each observes on the main thread so its
     * handler can touch views. The resulting subscriptions are handed to viewModel.addSubscribe.
     * Event types with no subscription here are not handled by this screen.
     */
    @SuppressLint("WrongConstant")
    private fun subscribeEvent() {
        val updateBookFlag = RxBus.getDefault().toObservable(UpdateBookFlagEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleUpdateBookFlag(event) }
        val redDotFlag = RxBus.getDefault().toObservable(RedDotFlagEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleRedDotFlag(event) }
        val homeTab = RxBus.getDefault().toObservable(HomeTabEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleHomeTab(event) }

        val openDrawer = RxBus.getDefault().toObservable(OpenHomeDrawerEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleOpenDrawer(event) }

        val addTime = RxBus.getDefault().toObservable(addTimeEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> saveReadStartAdTime(event) }

        val csjFeed = RxBus.getDefault().toObservable(CSJFeedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleCsjFeed(event) }

        val admobFeed = RxBus.getDefault().toObservable(AdmobFeedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> preloadAdmobFeed(event) }

        val gdtFeed = RxBus.getDefault().toObservable(GdtFeedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> preloadGdtFeed(event) }

        val wakeUp = RxBus.getDefault().toObservable(WakeUpEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleWakeUp(event) }

        val rewardVideoCache = RxBus.getDefault().toObservable(RewardVideoCacheEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleRewardVideoCache(event) }

        val tdFeed = RxBus.getDefault().toObservable(TDFeedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> preloadTdFeed(event) }
        val exitRecommend = RxBus.getDefault().toObservable(ExitRecommendEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleExitRecommend(event) }
        val findBook = RxBus.getDefault().toObservable(FindBookEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleFindBook(event) }

        // The order of addSubscribe calls does not matter; each subscription is independent.
        viewModel.addSubscribe(findBook)
        viewModel.addSubscribe(wakeUp)
        viewModel.addSubscribe(updateBookFlag)
        viewModel.addSubscribe(redDotFlag)
        viewModel.addSubscribe(homeTab)
        viewModel.addSubscribe(openDrawer)
        viewModel.addSubscribe(csjFeed)
        viewModel.addSubscribe(addTime)
        viewModel.addSubscribe(admobFeed)

        viewModel.addSubscribe(gdtFeed)
        viewModel.addSubscribe(rewardVideoCache)
        viewModel.addSubscribe(tdFeed)

        viewModel.addSubscribe(exitRecommend)

    }

    /**
     * Preloads a feed ad through the GDT ad manager for the event's ad position.
     */
    private fun preloadGdtFeed(event: GdtFeedEvent) {
        AdManagerGDT.preloadFeed(this, event.adPosition)
    }

    /**
     * Delegates to FunUtils.openPassCode with this activity whenever a WakeUpEvent arrives.
     */
    private fun handleWakeUp(event: WakeUpEvent) {
        FunUtils.openPassCode(this@HomeAt)
    }

    /**
     * Logs that a reward video is cached, then acts on the ad position. Positions not listed only
     * get the log event.
     */
    private fun handleRewardVideoCache(event: RewardVideoCacheEvent) {
        XsApp.getInstance().logEvent(AppConstants.EVENT_REWARD_VIDEO, AppConstants.LABEL_REWARD_VIDEO_CACHED)
        when (event.adPosition) {
            // READ_FREE_AD and VIDEO_READ_CYCLE both call grantReward(), while VIDEO_CHAPTER_SHOW
            // uses grantRewardByType with type 1.
            AdPostion.READ_FREE_AD -> viewModel.grantReward()
            AdPostion.VIDEO_CHAPTER_SHOW -> viewModel.grantRewardByType(1)
            AdPostion.VIDEO_READ_FREE_ADD -> {
                // The preference key gets AppConfig.getKeySuffix() appended, so each suffix has
                // its own flag. The chapter reload is posted on EventBus, not RxBus, so only
                // EventBus subscribers receive it.
                SPUtils.getInstance().put("readDailyRestDialog${AppConfig.getKeySuffix()}", true)
                EventBus.getDefault().post(ReLoadChapterEvent())
            }
            AdPostion.VIDEO_READ_CYCLE -> viewModel.grantReward()
            // Both the player position and the listen-double position post the same
            // ListenBookEvent.
            AdPostion.VIDEO_PLAYER, AdPostion.LISTEN_DOUBLE_AD -> EventBus.getDefault().post(ListenBookEvent())
            "103" -> {
                // Writes the same deadline and duration pair as saveReadStartAdTime, with the same
                // 2700-second default.
                SPUtils.getInstance().put("readStartAd", System.currentTimeMillis() + (XsApp.getInstance().sysInitBean?.sys_conf?.read_start_ad_time ?: 2700) * 1000)
                SPUtils.getInstance().put("readStartAdRealReadTime", (XsApp.getInstance().sysInitBean?.sys_conf?.read_start_ad_time ?: 2700) * 1000)
            }
        }
    }

    /**
     * Preloads a feed ad through the TD ad manager for the event's ad position.
     */
    private fun preloadTdFeed(event: TDFeedEvent) {
        AdManagerTD.preloadFeed(this@HomeAt, event.adPosition)
    }

    /**
     * Passes the event's book id to the view model's exit-recommend display.
     */
    private fun handleExitRecommend(event: ExitRecommendEvent) {
        viewModel.showExitRecommend(event.bookId)
    }

    /**
     * Passes this activity and the event's book id to the view model, the same call initData makes
     * for a "14" extra.
     */
    private fun handleFindBook(event: FindBookEvent) {
        viewModel.findBook(this, event.bookId)
    }

    private fun handleCsjFeed(event: CSJFeedEvent) {
    }

    /** The Mine page lives in the drawer: the styles that assign mineFg ("1", "7", "10"). */
    fun isMineInDrawer() = ::mineFg.isInitialized

    /**
     * Opens or closes the start-side drawer as the event asks. When opening, it refreshes data
     * only if the drawer fragment is a MineMainFg (styles "1" and "7"), not the MineFg used by
     * style "10".
     */
    private fun handleOpenDrawer(event: OpenHomeDrawerEvent) {
        if (event.isOpen) {
            binding.drawerLayout.openDrawer(GravityCompat.START)
            if (mineFg is MineMainFg) {
                (mineFg as MineMainFg).mineView.refreshData()
            }
        } else {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Example: a shelf whose entries have has_new values [0, 1, 0] shows the flag. An empty shelf,
     * or one with only zeros, clears it.
     */
    private fun handleUpdateBookFlag(event: UpdateBookFlagEvent) {
        // The flag shows when any shelf entry has has_new == 1.
        val showFlag = XsApp.getInstance().shuJiaList.isNotEmpty()
                && XsApp.getInstance().shuJiaList.firstOrNull {
            it.has_new == 1
        } != null
        // tabMap lookup returns null when the current style binds no shelf tab, and ?. then skips
        // the call.
        tabMap[HomeTabEvent.TAB_SHUJIA]?.setFlag(showFlag)
    }

    private fun handleRedDotFlag(event: RedDotFlagEvent) {
        // Only red-dot events of type "9" are handled. The mine tab's flag is set from the stored
        // red-dot value for that type.
        if (event.type == "9") {
            tabMap[HomeTabEvent.TAB_MINE]?.setFlag(PrefsManager.getRedDotNotify(event.type))
        }
    }

    /**
     * Simulates a tap, so the switch goes through onClick with its repeat-tap guard, bar refresh
     * and analytics log. A tab constant not bound in the current style does nothing.
     */
    private fun handleHomeTab(event: HomeTabEvent) {
        tabMap[event.tab]?.performClick()
    }

    // App切前台
    override fun onForeground(activity: Activity?) {
        // Marks the app as in the foreground and restarts the online-time clock used by
        // onBackground.
        XsApp.getInstance().isForeground = true
        frontTime = System.currentTimeMillis()
        // 在后台停留超过配置时长则展示开屏广告
        val showAdSeconds = (XsApp.getInstance().sysInitBean?.sys_conf?.show_ad_time ?: 300)
        // Example: backgrounded at t = 1,000,000 ms and back at t = 1,400,000 gives 400,000 >
        // 300,000, so the splash shows. Returning at t = 1,200,000 gives 200,000, so nothing
        // happens and backTime is kept.
        if (System.currentTimeMillis() - backTime > showAdSeconds * 1000) {
            backTime = -1
            // LaunchAt is started only when a SPLASH ad position is configured. backTime is reset
            // either way once the time threshold passes.
            if (FunUtils.isAdPosExist(AdPostion.SPLASH)) {
                LaunchAt.invoke(this@HomeAt, "backToForeground")
            }
        }
    }

    /**
     * Setup order: event subscriptions and the app-status listener come first, then the tab style
     * is built, the starting fragment shown, click listeners attached, the view model initialised,
     * and finally any book id from the launching intent looked up.
     */
    override fun initData() {
        super.initData()
        subscribeEvent()
        // Paired with the unregister call in onDestroy.
        AppUtils.registerAppStatusChangedListener(this)

        // The initialize service starts only if the app is currently marked as in the foreground.
        if (XsApp.getInstance().isForeground) {
            InitializeService.start(this@HomeAt)
        }

        // Locking closed stops the user from swiping the drawer open. handleOpenDrawer can still
        // open it in code.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Index of the tab and fragment shown first. Styles that don't change it start on tab1
        // (index 0), and styles setting 1 start on tab2.
        var homeIndex: Int = 0
        // 按配置的首页样式初始化底部标签与页面
        when (FunUtils.tmp_home_tab) {
            "1" -> {
                // Style "1": four tabs (shelf, book city, category, rank) with the mine page in
                // the drawer. Style "7" below builds exactly the same layout.
                tab1.setTab("书架", R.drawable.ic_home_tab1_shujia, R.drawable.ic_home_tab1_shujia_checked)
                tab2.setTab("书城", R.drawable.ic_home_tab1_sc, R.drawable.ic_home_tab1_sc_checked)
                tab3.setTab("分类", R.drawable.ic_home_tab1_classify, R.drawable.ic_home_tab1_classify_checked)
                tab4.setTab("排行", R.drawable.ic_home_tab1_rank, R.drawable.ic_home_tab1_rank_checked)
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab1)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab2)
                tabMap.put(HomeTabEvent.TAB_FENLEI, tab3)
                tabMap.put(HomeTabEvent.TAB_RANK, tab4)
                tab5.visibility = View.GONE
                // Starts on the book-city tab, which is index 1 in this fragment order.
                homeIndex = 1
                // Shelf layout: "2" selects the grid fragment, and any other value selects the
                // default shelf.
                if (FunUtils.tmp_book_rack == "2") {
                    fragments.add(ShelfGridFg())
                } else {
                    fragments.add(ShelfDefaultFg())
                }
                // Book city: "1", "4" and "5" pick specific fragments, and every other value falls
                // back to BookCityDefaultFg.
                if (FunUtils.tmp_book_city == "1") {
                    fragments.add(BookCityFg())
                } else if (FunUtils.tmp_book_city == "4") {
                    fragments.add(BookCityStyleDFg())
                } else if (FunUtils.tmp_book_city == "5") {
                    fragments.add(BookCityStyleCFg())
                } else {
                    fragments.add(BookCityDefaultFg())
                }
                // Category: "1" uses newInstance(), "5" uses newInstance(6), and other values use
                // the no-argument constructor.
                if (FunUtils.tmp_classify == "1") {
                    fragments.add(ClassifyFg.newInstance())
                } else if (FunUtils.tmp_classify == "5") {
                    fragments.add(ClassifyFg.newInstance(6))
                } else {
                    fragments.add(ClassifyFg())
                }
                // Rank: "1", "3", "5" and "6" map to specific fragments, and anything else uses
                // RankDefaultFg.
                when (FunUtils.tmp_rank) {
                    "1" -> fragments.add(RankFirstFg())
                    "3" -> fragments.add(RankVoteFg())
                    "5" -> fragments.add(RankSecondFg())
                    "6" -> fragments.add(RankThirdFg())
                    else -> fragments.add(RankDefaultFg())
                }
                // The mine fragment is added straight into the drawer's container, not into
                // fragments, so tab clicks never show or hide it.
                mineFg = MineMainFg()
                FragmentUtils.add(supportFragmentManager, mineFg, binding.mineContainer.id)
                // Dark theme recolours the tab bar and hides the divider above it.
                if (FunUtils.isDarkTheme()) {
                    binding.tabBar.setBackgroundColor(getResColor(R.color._2A313A))
                    binding.tabDivider.visibility = View.GONE
                }
            }
            "2" -> {
                // Style "2": four text-only tabs (shelf, picks, audiobooks, mine). The mine page
                // is a normal tab here, so mineFg stays unset.
                tab1.setTab("书架")
                tab2.setTab("精选")
                tab3.setTab("有声书")
                tab4.setTab("我的")
                tab5.visibility = View.GONE
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab1)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab2)
                tabMap.put(HomeTabEvent.TAB_PLAYER, tab3)
                tabMap.put(HomeTabEvent.TAB_MINE, tab4)
                fragments.add(ShelfGridFg())
                fragments.add(BookCityDefaultFg())
                fragments.add(BookCityVoiceFg())
                fragments.add(MineFg())
            }
            "3" -> {
                // Style "3": three tabs with home first. The fragment list therefore starts with
                // book city, and the map binds the shelf key to tab2.
                tab1.setTab("首页", R.drawable.ic_home_tab1_sc, R.drawable.ic_home_tab1_sc_checked)
                tab2.setTab("书架", R.drawable.ic_home_tab1_shujia, R.drawable.ic_home_tab1_shujia_checked)
                tab3.setTab("我的", R.drawable.ic_home_tab1_classify, R.drawable.ic_home_tab1_classify_checked)
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab2)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab1)
                tabMap.put(HomeTabEvent.TAB_MINE, tab3)
                tab4.visibility = View.GONE
                tab5.visibility = View.GONE

                // In styles "3", "4", "5" and "12", book-city style "3" picks BookCityStyleBFg,
                // and anything else picks BookCityFg.
                if (FunUtils.tmp_book_city == "3") {
                    fragments.add(BookCityStyleBFg())
                } else {
                    fragments.add(BookCityFg())
                }
                fragments.add(ShelfListFg())
                fragments.add(MineSubFg())
            }
            "4" -> {
                // Style "4": book city, shelf, a third tab bound to the rank key, and mine.
                tab1.setTab("书城", R.drawable.ic_home_tab4_sc, R.drawable.ic_home_tab4_sc_checked)
                tab2.setTab("书架", R.drawable.ic_home_tab4_shujia, R.drawable.ic_home_tab4_shujia_checked)
                tab3.setTab("书荒", R.drawable.ic_home_tab4_rank, R.drawable.ic_home_tab4_rank_checked)
                tab4.setTab("我的", R.drawable.ic_home_tab4_mine, R.drawable.ic_home_tab4_mine_checked)
                tab5.visibility = View.GONE
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab2)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab1)
                tabMap.put(HomeTabEvent.TAB_RANK, tab3)
                tabMap.put(HomeTabEvent.TAB_MINE, tab4)
                if (FunUtils.tmp_book_city == "3") {
                    fragments.add(BookCityStyleBFg())
                } else {
                    fragments.add(BookCityFg())
                }
                fragments.add(ShelfExtraFg())
                // Rank style "5" replaces the rank page with a category fragment built with 8 and
                // the tab's own title. Other values use Rank4Fg.
                if(FunUtils.tmp_rank == "5"){
                    fragments.add(ClassifyFg.newInstanceWithTitle(8,"书荒"))
                }else{
                    fragments.add(Rank4Fg())
                }
                fragments.add(MineTabFg())
                if (FunUtils.isDarkTheme()) {
                    binding.tabBar.setBackgroundColor(getResColor(R.color._2A313A))
                    binding.tabDivider.visibility = View.GONE
                }
            }
            "5" -> {
                // Style "5": all five tabs are visible and mine is a regular tab.
                tab1.setTab("书架", R.drawable.ic_home_tab3_shujia, R.drawable.ic_home_tab3_shujia_checked)
                tab2.setTab("书城", R.drawable.ic_home_tab3_sc, R.drawable.ic_home_tab3_sc_checked)
                tab3.setTab("分类", R.drawable.ic_home_tab1_classify, R.drawable.ic_home_tab1_classify_checked)
                tab4.setTab("排行", R.drawable.ic_home_tab1_rank, R.drawable.ic_home_tab1_rank_checked)
                tab5.setTab("我的", R.drawable.ic_home_tab3_mine, R.drawable.ic_home_tab3_mine_checked)
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab1)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab2)
                tabMap.put(HomeTabEvent.TAB_FENLEI, tab3)
                tabMap.put(HomeTabEvent.TAB_RANK, tab4)
                tabMap.put(HomeTabEvent.TAB_MINE, tab5)

                // The shelf sits at index 0, and homeIndex 1 makes book city the first page shown.
                fragments.add(ShelfListFg())
                homeIndex = 1
                if (FunUtils.tmp_book_city == "3") {
                    fragments.add(BookCityStyleBFg())
                } else {
                    fragments.add(BookCityFg())
                }
                // Here any category style other than "5" uses newInstance(). Styles "1", "7" and
                // "10" use the plain constructor for that case.
                fragments.add(if (FunUtils.tmp_classify == "5") ClassifyFg.newInstance(6) else ClassifyFg.newInstance())
                if (FunUtils.tmp_rank == "3") {
                    fragments.add(RankVoteFg())
                } else {
                    fragments.add(RankSecondFg())
                }
                fragments.add(MineSubFg())
            }
            "6" -> {
                // Style "6": five tabs including a push page bound to TAB_PUSH. It always uses the
                // default shelf and default book city, whatever the sub-style values are.
                tab1.setTab("书架", R.drawable.ic_home_tab1_shujia, R.drawable.ic_home_tab1_shujia_checked)
                tab2.setTab("书城", R.drawable.ic_home_tab1_sc, R.drawable.ic_home_tab1_sc_checked)
                tab3.setTab("排行", R.drawable.ic_home_tab4_rank, R.drawable.ic_home_tab4_rank_checked)
                tab4.setTab("推广", R.drawable.ic_home_tab1_rank, R.drawable.ic_home_tab1_rank_checked)
                tab5.setTab("我的", R.drawable.ic_home_tab3_mine, R.drawable.ic_home_tab3_mine_checked)
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab1)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab2)
                tabMap.put(HomeTabEvent.TAB_RANK, tab3)
                tabMap.put(HomeTabEvent.TAB_PUSH, tab4)
                tabMap.put(HomeTabEvent.TAB_MINE, tab5)

                fragments.add(ShelfDefaultFg())
                homeIndex = 1
                fragments.add(BookCityDefaultFg())
                fragments.add(RankThirdFg())
                fragments.add(PushTabFg())
                fragments.add(MineFg())
            }
            "7" -> {
                // Style "7": same tabs, fragments and drawer setup as style "1".
                tab1.setTab("书架", R.drawable.ic_home_tab1_shujia, R.drawable.ic_home_tab1_shujia_checked)
                tab2.setTab("书城", R.drawable.ic_home_tab1_sc, R.drawable.ic_home_tab1_sc_checked)
                tab3.setTab("分类", R.drawable.ic_home_tab1_classify, R.drawable.ic_home_tab1_classify_checked)
                tab4.setTab("排行", R.drawable.ic_home_tab1_rank, R.drawable.ic_home_tab1_rank_checked)
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab1)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab2)
                tabMap.put(HomeTabEvent.TAB_FENLEI, tab3)
                tabMap.put(HomeTabEvent.TAB_RANK, tab4)
                tab5.visibility = View.GONE
                homeIndex = 1
                if (FunUtils.tmp_book_rack == "2") {
                    fragments.add(ShelfGridFg())
                } else {
                    fragments.add(ShelfDefaultFg())
                }
                if (FunUtils.tmp_book_city == "1") {
                    fragments.add(BookCityFg())
                } else if (FunUtils.tmp_book_city == "4") {
                    fragments.add(BookCityStyleDFg())
                } else if (FunUtils.tmp_book_city == "5") {
                    fragments.add(BookCityStyleCFg())
                } else {
                    fragments.add(BookCityDefaultFg())
                }
                if (FunUtils.tmp_classify == "1") {
                    fragments.add(ClassifyFg.newInstance())
                } else if (FunUtils.tmp_classify == "5") {
                    fragments.add(ClassifyFg.newInstance(6))
                } else {
                    fragments.add(ClassifyFg())
                }
                when (FunUtils.tmp_rank) {
                    "1" -> fragments.add(RankFirstFg())
                    "3" -> fragments.add(RankVoteFg())
                    "5" -> fragments.add(RankSecondFg())
                    "6" -> fragments.add(RankThirdFg())
                    else -> fragments.add(RankDefaultFg())
                }
                mineFg = MineMainFg()
                FragmentUtils.add(supportFragmentManager, mineFg, binding.mineContainer.id)
                if (FunUtils.isDarkTheme()) {
                    binding.tabBar.setBackgroundColor(getResColor(R.color._2A313A))
                    binding.tabDivider.visibility = View.GONE
                }
            }
            "10" -> {
                // Style "10": three tabs with traditional-Chinese titles, book city first. The
                // category tab is bound to the TAB_RANK key, and MineFg goes into the drawer.
                tab1.setTab("書城", R.drawable.ic_home_tab1_sc, R.drawable.ic_home_tab1_sc_checked)
                tab2.setTab("書架", R.drawable.ic_home_tab1_shujia, R.drawable.ic_home_tab1_shujia_checked)
                tab3.setTab("分類", R.drawable.ic_home_tab1_classify, R.drawable.ic_home_tab1_classify_checked)
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab2)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab1)
                tabMap.put(HomeTabEvent.TAB_RANK, tab3)
                tab5.visibility = View.GONE
                tab4.visibility = View.GONE
                fragments.add(BookCityDefaultFg())
                if (FunUtils.tmp_book_rack == "2") {
                    fragments.add(ShelfGridFg())
                } else {
                    fragments.add(ShelfDefaultFg())
                }
                if (FunUtils.tmp_classify == "1") {
                    fragments.add(ClassifyFg.newInstance())
                } else if (FunUtils.tmp_classify == "5") {
                    fragments.add(ClassifyFg.newInstance(6))
                } else {
                    fragments.add(ClassifyFg())
                }
                // Unlike styles "1" and "7", the drawer holds a MineFg, so handleOpenDrawer's
                // MineMainFg refresh doesn't apply.
                mineFg = MineFg()
                FragmentUtils.add(supportFragmentManager, mineFg, binding.mineContainer.id)
                if (FunUtils.isDarkTheme()) {
                    binding.tabBar.setBackgroundColor(getResColor(R.color._2A313A))
                    binding.tabDivider.visibility = View.GONE
                }
            }
            "12" -> {
                // Style "12": the same three tabs and fragment rules as style "3", but with the
                // tab3-set icons.
                tab1.setTab("首页", R.drawable.ic_home_tab3_sc, R.drawable.ic_home_tab3_sc_checked)
                tab2.setTab("书架", R.drawable.ic_home_tab3_shujia, R.drawable.ic_home_tab3_shujia_checked)
                tab3.setTab("我的", R.drawable.ic_home_tab3_mine, R.drawable.ic_home_tab3_mine_checked)
                tabMap.put(HomeTabEvent.TAB_SHUJIA, tab2)
                tabMap.put(HomeTabEvent.TAB_SHUCHENG, tab1)
                tabMap.put(HomeTabEvent.TAB_MINE, tab3)
                tab4.visibility = View.GONE
                tab5.visibility = View.GONE
                if (FunUtils.tmp_book_city == "3") {
                    fragments.add(BookCityStyleBFg())
                } else {
                    fragments.add(BookCityFg())
                }
                fragments.add(ShelfListFg())
                fragments.add(MineSubFg())
            }
        }
        // Only indices 0 and 1 are mapped, because every style sets homeIndex to one of them.
        when (homeIndex) {
            0 -> currentTab = tab1
            1 -> currentTab = tab2
        }
        currentTab.setTabSelected(true)
        // Reads from the list filled above, so the style branch must have added at least homeIndex
        // + 1 fragments.
        currentFg = fragments[homeIndex]
        // Adds every tab fragment to fragmentContainer and shows only the one at homeIndex.
        FragmentUtils.add(supportFragmentManager, fragments, binding.fragmentContainer.id, homeIndex)
        // Listeners are set on all five tabs, including ones hidden with GONE, which can still be
        // clicked in code.
        tab1.setOnClickListener(this)
        tab2.setOnClickListener(this)
        tab3.setOnClickListener(this)
        tab4.setOnClickListener(this)
        tab5.setOnClickListener(this)
        viewModel.initHome(this)
        // Reads the book id passed by invoke(context, bookId). The default 0 means none was
        // passed, and the lookup is skipped.
        val bookId = intent.getIntExtra("14", 0)
        if (bookId != 0) {
            viewModel.findBook(this, bookId)
        }
    }

    /**
     * Sets the system bars and keeps launch bookkeeping in SPUtils: a one-time first-launch
     * timestamp and a running launch count.
     */
    override fun initParam() {
        initBar()
        // firstlaunch defaults to true, so this block runs only until it has once written false.
        // firstLaunchTime is then never overwritten.
        if (SPUtils.getInstance().getBoolean("firstlaunch", true)) {
            SPUtils.getInstance().put("firstlaunch", false)
            SPUtils.getInstance().put("firstLaunchTime", System.currentTimeMillis())
        }
        // The count is read before it is incremented. The first launch reads 0 and stores 1, the
        // second reads 1 and stores 2, and so on.
        val launchCount = SPUtils.getInstance().getInt("launchCount", 0)
        MLog.e("===============>>> 启动次数 $launchCount")
        // Runs only on the second launch (stored count 1): it sets the read-start-ad deadline and
        // duration, the same values saveReadStartAdTime writes.
        if (launchCount == 1) {
            SPUtils.getInstance().put("readStartAd", System.currentTimeMillis() + (XsApp.getInstance().sysInitBean?.sys_conf?.read_start_ad_time ?: 2700) * 1000)
            SPUtils.getInstance().put("readStartAdRealReadTime", (XsApp.getInstance().sysInitBean?.sys_conf?.read_start_ad_time ?: 2700) * 1000)
        }
        SPUtils.getInstance().put("launchCount", launchCount + 1)
    }

    /**
     * Every tab uses this handler. The cast assumes the clicked view is a TabView, which holds
     * because only the five tabs register this listener.
     */
    override fun onClick(v: View) {
        val tab = v as TabView
        // A tap on the tab that is already selected does nothing: no re-show, bar reset or log.
        if (currentTab == v) return
        currentTab.setTabSelected(false)
        currentTab = tab
        // Resets the system bars on every tab change, because a fragment may have changed them.
        initBar()
        // Maps tab views to fragment indices 0 to 4 in order, showing that fragment and hiding the
        // rest, then logs the tab name.
        if (v == tab1) {
            FragmentUtils.showHide(0, fragments)
            XsApp.getInstance().logEvent(AppConstants.EVENT_HOME_TAB, "tab1")
        } else if (v == tab2) {
            FragmentUtils.showHide(1, fragments)
            XsApp.getInstance().logEvent(AppConstants.EVENT_HOME_TAB, "tab2")
        } else if (v == tab3) {
            FragmentUtils.showHide(2, fragments)
            XsApp.getInstance().logEvent(AppConstants.EVENT_HOME_TAB, "tab3")
        } else if (v == tab4) {
            FragmentUtils.showHide(3, fragments)
            XsApp.getInstance().logEvent(AppConstants.EVENT_HOME_TAB, "tab4")
        } else if (v == tab5) {
            FragmentUtils.showHide(4, fragments)
            XsApp.getInstance().logEvent(AppConstants.EVENT_HOME_TAB, "tab5")
        }
        // Marks the new tab as selected after the old one was cleared above, so only one tab is
        // highlighted at a time.
        currentTab.setTabSelected(true)
    }


    /**
     * Supplies the data-binding variable id BR.viewModel for the base class.
     */
    override fun initVariableId() = BR.viewModel

    /**
     * Supplies the layout at_home for the base class.
     */
    override fun initContentView(savedInstanceState: Bundle?) = R.layout.at_home

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initData, so the status listener stops once this activity
        // is destroyed.
        AppUtils.unregisterAppStatusChangedListener(this)
    }

    /**
     * The back key first closes an open drawer. Otherwise it needs two presses within EXIT_TIME
     * before default handling runs. Other keys go straight to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Checks and closes the left-side drawer; handleOpenDrawer uses GravityCompat.START
            // for the same drawer.
            if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                binding.drawerLayout.closeDrawer(Gravity.LEFT)
                return true
            }
            val curTime = System.currentTimeMillis()
            // Example: a press at 5000 ms with lastBackPressTime 3000 gives 2000 > 1000, so it
            // records 5000 and shows the toast. A press at 5600 gives 600, so it falls through to
            // the default back handling.
            if (curTime - viewModel.lastBackPressTime > EXIT_TIME) {
                viewModel.lastBackPressTime = curTime
                ToastUtils.showShort("再按一次退出")
                return true
            }
        }
        // Reached by a second back press inside the window and by all other keys.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Handles an intent delivered to this already-running activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // Replaces the stored intent so later getIntent() calls see the new extras.
            setIntent(it)

            // Only the "10" push extra jumps to the shelf. The tab is found by its title, because
            // the shelf is tab1 in some styles and tab2 in others.
            if (it.getStringExtra(PUSH_EXTRAS) == "10") {
                // 跳转书架
                if (tab1.tabTitle == "书架") {
                    // performClick goes through onClick, so the switch is logged and ignored if
                    // the shelf is already selected.
                    tab1.performClick()
                } else if (tab2.tabTitle == "书架") {
                    tab2.performClick()
                }
            }
        }
    }


    override fun onRestart() {
        super.onRestart()
        // Lets the view model run its restart checks each time this activity comes back from being
        // stopped.
        viewModel.checkOnRestart(this)
    }

    // App切总后台
    override fun onBackground(activity: Activity?) {
        // Marks the app as in the background and records when, for onForeground's splash
        // threshold.
        XsApp.getInstance().isForeground = false
        backTime = System.currentTimeMillis()
        // Seconds since the last foreground time, truncated. For example, 330,500 ms gives 330.
        val time = ((System.currentTimeMillis() - frontTime) / 1000).toInt()
        LogUpUtils.onLineTime(time)
        // The shelf is synced only for a logged-in user, passing null to syncShuJia.
        if (UserManager.isLogin()) FunUtils.syncShuJia(null)
    }
}
