/*
 * Reacts to the reader view's callbacks for one ReadAt screen by driving menus, purchase and VIP
 * screens, reward and feed ads, load-failure views and the first-run guide. Chapter changes and
 * page-type reports are moved onto the UI thread, then update the screen's 1-based currentChapter.
 * That chapter then drives the paywall checks, the saved chapter name and the ReadEvent broadcast.
 * Page-type reports decide whether a feed ad fills the ad container or the container is hidden.
 * loadedAdPageKey is the only state kept here, and it lets a revisited ad page reuse the view
 * already in the container.
 */
package com.zalratec.vmnovel.ui.activity.read

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.blankj.utilcode.util.SPUtils
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.activity.read.readmore.SpeakDg
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.OpenStatus
import com.zalratec.vmnovel.data.entity.ReLoadChapterEvent
import com.zalratec.vmnovel.data.entity.ReadEvent
import com.zalratec.vmnovel.ui.activity.launch.SkipView
import com.zalratec.vmnovel.ui.activity.read.dialog.BookEndDialog
import com.zalratec.vmnovel.ui.activity.read.listen.ListenBookAt
import com.zalratec.vmnovel.ui.activity.read.listener.ReadStateListener
import com.zalratec.vmnovel.ui.activity.videoad.RewardVideoActivity
import com.zalratec.vmnovel.ui.activity.vip.VipAt
import com.zalratec.vmnovel.utils.DialogUtils
import com.zalratec.vmnovel.utils.FileUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.MLog
import com.zalratec.vmnovel.utils.ToastUtils
import com.zalratec.vmnovel.utils.manager.AdManager
import com.zalratec.vmnovel.utils.manager.AdManagerADMOB
import com.zalratec.vmnovel.utils.manager.AdManagerGDT
import com.zalratec.vmnovel.utils.manager.AdManagerTD
import com.zalratec.vmnovel.utils.manager.PrefsManager

import org.greenrobot.eventbus.EventBus

/**
 * 阅读页状态监听处理器。
 */
class ReadStateHandler(private val readAt: ReadAt) : ReadStateListener {

    /**
     * Key of the page whose feed ad is already in the container, computed as (currentChapter +
     * actionLen) * 99, so chapter 5 with actionLen 3 gives 792; the starting -100 matches no page
     * until the first ad loads.
     */
    var loadedAdPageKey: Int = -100

    /**
     * Flips the stored auto-buy flag and redraws the page so it shows the new setting.
     */
    override fun onClickAutoBuy() {
        PrefsManager.setAutoBuy(!PrefsManager.isAutoBuy())
        readAt.readView?.refreshPage()
    }

    override fun onClickBuySomeChapter() {
        readAt.showBatchBuyDialog()
    }

    override fun onLoading() {
        readAt.showLoading()
    }

    /**
     * With zero coins the VIP screen opens instead. An unbought current chapter is bought with
     * mode 2 when auto-buy is on and 1 otherwise, while a chapter already bought is only reloaded.
     */
    override fun onClickBuyOneChapter() {
        if (XsApp.getInstance().getCoinCount() == 0) {
            VipAt.start(readAt, readAt.book.book_id)
            return
        }

        if (!FunUtils.isBuyThisChapter(
                readAt.book.book_id,
                readAt.chapterList[readAt.currentChapter - 1]._id
            )
        ) {
            readAt.buyChapter(true, if (PrefsManager.isAutoBuy()) 2 else 1)
            return
        }

        readAt.reloadChapter(ReLoadChapterEvent())
    }

    /**
     * Callbacks may arrive off the main thread, so the chapter work is posted to the UI thread
     * before it touches views.
     */
    override fun onChapterChanged(chapter: Int) {
        readAt.runOnUiThread { handleChapterChanged(chapter, readAt, this) }
    }

    override fun onFlip() {
    }

    override fun onTouchDown() {
    }

    override fun onClickApiAd(ad: AdBean) {
        AdManager.apiBack(ad, 1)
    }

    override fun onFreeOfAd() {
        RewardVideoActivity.start(readAt, AdPostion.READ_FREE_AD, readAt.book.book_id)
    }

    override fun onClickViewAd(ad: Any) {
        MLog.e("==========>>>>")
    }

    override fun onShowApiAd(ad: AdBean) {
        AdManager.apiBack(ad)
    }

    /**
     * Only the app ID "aiquxs" pauses speech here and opens the speaking dialog; every other app
     * ID opens the listen screen instead.
     */
    override fun onClickWhileSpeaking() {
        if (readAt.readView == null) return
        if (FunUtils.getAppID() != "aiquxs") {
            ListenBookAt.start(readAt, readAt.book)
            return
        }

        readAt.readView?.pauseSpeak()

        // The dialog gets the view's remaining speaking time, or -1 when the reader view is
        // absent.
        val dg = SpeakDg(
            readAt,
            if (readAt.readView == null) -1 else readAt.readView!!.getLeftSpeakingTime()
        )
        dg.setListener(SpeakDialogListener(readAt))
        dg.show()
    }

    override fun onCurrentPageType(pageType: Int, actionLen: Int, isChapterEnd: Boolean) {
        readAt.runOnUiThread { handleLoadingState(isChapterEnd, readAt, pageType, this, actionLen) }
    }

    /**
     * The layout refresh waits 200 ms and the guide waits 500 ms, both posted on views. The
     * cached-content check runs only while the failure view is already visible, so it can hide the
     * view once content exists.
     */
    override fun onLoadingFinish() {
        readAt.dismissLoading()

        val root = readAt.findViewById<RelativeLayout>(R.id.rlBookReadRoot)
        root.postDelayed({ refreshLayout(readAt) }, 200)

        showProfitGuide()

        if (readAt.findViewById<View>(R.id.llLoadFail).visibility == View.VISIBLE) {
            showLoadFailIfNeeded()
        }

        // ReadEvent type 1 carries a chapter number, while this type 2 event reports that loading
        // finished and carries 0.
        EventBus.getDefault().post(ReadEvent(2, 0))
    }

    /**
     * The auto-turn dialog is offered only while the profit view is visible, the same condition
     * resetAutoTurnPage checks.
     */
    override fun onClickWhileAutoTurnPage() {
        if (readAt.findViewById<SkipView>(R.id.readProfitView).visibility == View.VISIBLE) {
            readAt.runOnUiThread { showAutoTurnPageDialog(readAt) }
        }
    }

    override fun onShowViewAd(ad: Any) {
        MLog.e("==========>>>>")
    }

    /**
     * menuRequested is set even when the menu is already open, and toggleMenu runs only to open
     * it, so a center tap never closes the menu.
     */
    override fun onCenterClick() {
        readAt.menuRequested = true
        if (!readAt.isMenuShowing) {
            readAt.toggleMenu()
        }
    }

    /**
     * With the menu open the tap goes to the reader view. Otherwise the menu opens and the
     * full-screen menu icon is shown.
     */
    override fun onClickWhileFullScreen() {
        if (readAt.isMenuShowing) {
            if (readAt.readView != null) {
                readAt.readView?.handleFullScreenClick()
            }
        } else {
            readAt.toggleMenu()
            readAt.findViewById<ImageView>(R.id.iv_full_screen_menu).visibility = View.VISIBLE
        }
    }

    override fun onShowLastPage() {
        readAt.onLastPageShown()
    }

    /**
     * Under pay type 2, a paid current chapter (is_free not 0) opens the VIP screen for readers
     * who are not VIP.
     */
    override fun onVipClick() {
        if (FunUtils.getAppPayType() == 2 &&
            readAt.chapterList[readAt.currentChapter - 1].is_free != 0 &&
            !XsApp.isVip
        ) {
            VipAt.start(readAt, readAt.book.book_id)
        }
    }

    /**
     * Code 1 reports a load failure and, when the book has a name, opens the menu showing it. Code
     * 2 reports there is no earlier page. Code 3 means there is no next page, and it opens the
     * book-end dialog unless book_id is negative.
     */
    override fun onLoadChapterFail(rest: Int) {
        when (rest) {
            1 -> {
                if (!TextUtils.isEmpty(readAt.book.book_name)) {
                    readAt.menuRequested = true

                    if (!readAt.isMenuShowing) {
                        readAt.toggleMenu()
                    }

                    readAt.readPageHost!!.showBookName(readAt.book.book_name)
                }
                ToastUtils.showSingleLongToast("读取内容失败，请检查网络")
            }

            2 -> ToastUtils.showSingleLongToast("没有上一页啦")
            3 -> {
                if (readAt.book.book_id < 0) {
                    ToastUtils.showSingleLongToast("没有下一页啦")
                } else {
                    // The book-end dialog is created once per screen and reused, and show is
                    // skipped while it is already showing.
                    if (readAt.bookEndDialog == null) {
                        readAt.bookEndDialog = BookEndDialog(
                            readAt,
                            readAt.book.book_id,
                            readAt.book.category_id,
                            readAt.book.book_is_action == 1
                        )
                    }
                    if (!(readAt.bookEndDialog!!.isShowing())) readAt.bookEndDialog!!.show()
                }
            }
        }
    }

    /**
     * Returns early when currentChapter is outside 1..chapterList.size, so the list index below
     * stays valid.
     */
    private fun showLoadFailIfNeeded() {
        if (readAt.currentChapter <= 0 || readAt.currentChapter - 1 >= readAt.chapterList.size) return
        val chapterPath = FileUtils.getChapterPath(
            readAt.book.book_id,
            readAt.chapterList[readAt.currentChapter - 1]._id
        )
        val content = FileUtils.loadStringFromFile(chapterPath)
        // An empty cached chapter file counts as a failed load: the refresh button is styled for
        // night or day mode and the failure view is shown. Any content hides the view.
        if (TextUtils.isEmpty(content)) {
            val tvRefresh = readAt.findViewById<TextView>(R.id.tvRefresh)
            if (PrefsManager.isNightModel()) {
                tvRefresh.setTextColor(readAt.getResColor(R.color.chapter_content_night))
                tvRefresh.setBackgroundResource(R.drawable.sp_read_refresh_cornor20_night)
            } else {
                tvRefresh.setTextColor(readAt.getResColor(R.color.chapter_content_day))
                tvRefresh.setBackgroundResource(R.drawable.sp_read_refresh_cornor20)
            }
            readAt.runOnUiThread { showLoadFailView(readAt) }
            return
        }

        readAt.runOnUiThread { hideLoadFailView(readAt) }
    }

    private fun showLoadFailView(readAt: ReadAt) {
        // Flip style 3 never shows the failure view.
        if (PrefsManager.getFlipStyle() != 3) {
            readAt.findViewById<View>(R.id.llLoadFail).visibility = View.VISIBLE
        }
    }

    private fun hideLoadFailView(readAt: ReadAt) {
        readAt.findViewById<View>(R.id.llLoadFail).visibility = View.GONE
    }

    /**
     * Always returns true. A new page key picks the merchant's ad: "3" and "10" use their own
     * managers, and anything else, including "8", uses AdManagerADMOB. If that merchant has no
     * view, any preloaded view is used. The same key only re-shows the container, and either way
     * the auto-turn delay drops to 3 seconds.
     */
    fun loadFeedAd(actionLen: Int, adPostion: String, adMerchant: String = "2"): Boolean {
        // 同一页面不重复加载广告
        if (loadedAdPageKey != (readAt.currentChapter + actionLen) * 99) {
            val viewAd = when (adMerchant) {
                "3" -> AdManagerGDT.getReadFeedAdView(readAt, adPostion)
                "10" -> AdManagerTD.getReadFeedAdView(readAt, adPostion)
                else -> AdManagerADMOB.getReadFeedAdView(readAt, adPostion)
            }

            if (viewAd != null) {
                loadViewAd(viewAd)
            } else {
                val existsAd = getExistFeedAdView(adPostion)
                if (existsAd != null) {
                    loadViewAd(existsAd)
                }
            }

            // The key is stored even when neither lookup found an ad, so the page is not retried
            // on its next visit.
            loadedAdPageKey = (readAt.currentChapter + actionLen) * 99
        } else {
            loadedViewAd()
        }

        resetAutoTurnPage(true)
        return true
    }

    /**
     * Old children are removed first so the container holds exactly one ad view. The free-of-ad
     * strip appears only when that ad position is configured.
     */
    fun loadViewAd(viewAd: View) {
        val container = readAt.findViewById<FrameLayout>(R.id.flViewContainer)
        container.visibility = View.VISIBLE
        readAt.findViewById<TextView>(R.id.tvContinueRead).visibility = View.VISIBLE
        if (FunUtils.isAdPosExist(AdPostion.READ_FREE_AD)) {
            readAt.findViewById<LinearLayout>(R.id.llFreeAd).visibility = View.VISIBLE
        }

        container.removeAllViews()
        container.addView(viewAd)
    }

    fun loadedViewAd() {
        readAt.findViewById<FrameLayout>(R.id.flViewContainer).visibility = View.VISIBLE
        readAt.findViewById<TextView>(R.id.tvContinueRead).visibility = View.VISIBLE
        if (FunUtils.isAdPosExist(AdPostion.READ_FREE_AD)) {
            readAt.findViewById<LinearLayout>(R.id.llFreeAd).visibility = View.VISIBLE
        }
    }

    /**
     * Checked in a fixed order of GDT, then TD, then ADMOB, and the first manager holding a ready
     * view for the position wins. Null means none has one.
     */
    fun getExistFeedAdView(adPostion: String): View? {
        if (AdManagerGDT.hasFeedViewAd(adPostion)) {
            return AdManagerGDT.getReadFeedAdView(readAt, adPostion)
        }
        if (AdManagerTD.hasFeedViewAd(adPostion)) {
            return AdManagerTD.getReadFeedAdView(readAt, adPostion)
        }
        if (AdManagerADMOB.hasFeedViewAd(adPostion)) {
            return AdManagerADMOB.getReadFeedAdView(readAt, adPostion)
        }
        return null
    }

    /**
     * Applies only while the profit view is visible. An ad page gets 3000 ms, and other pages get
     * the stored "autoTurnPageTime" seconds times 1000, which is 20000 ms when unset.
     */
    fun resetAutoTurnPage(show: Boolean) {
        if (readAt.findViewById<SkipView>(R.id.readProfitView).visibility == View.VISIBLE) {
            ReadAt.autoTurnDelay =
                if (show) 3000 else SPUtils.getInstance().getInt("autoTurnPageTime", 20) * 1000
        }
    }

    private fun handleChapterChanged(chapter: Int, readAt: ReadAt, handler: ReadStateHandler) {
        // Only a move to exactly the next chapter counts. The counter resets to -1, so with an
        // interval of 3 the first dialog comes after 3 such moves and each later one after 4.
        if (chapter == readAt.currentChapter + 1 && FunUtils.isAdPosExist(AdPostion.VIDEO_READ_CYCLE)) {
            readAt.readVideoCount = readAt.readVideoCount + 1
            if (readAt.readVideoCount == ReadAt.readVideoInterval) {
                readAt.readVideoCount = -1
                DialogUtils.showReadVideoDialog(readAt, readAt.book.book_id, AdPostion.VIDEO_READ_CYCLE)
            }
        }

        // Compared before currentChapter is overwritten below, because afterwards the forward move
        // could no longer be detected.
        val isAction = chapter > readAt.currentChapter
        if (isAction) {
            readAt.runOnUiThread { showReadStartAdIfNeeded(readAt) }
        }

        readAt.currentChapter = chapter
        readAt.readPageHost?.updateChapter(readAt.currentChapter)
        readAt.readPageHost?.selectChapter(readAt.currentChapter)

        // Saves the chapter name per book under "Read_Book_<book_id>", using the 1-based
        // currentChapter as index minus one.
        SPUtils.getInstance().put(
            "Read_Book_${readAt.book.book_id}",
            readAt.chapterList[readAt.currentChapter - 1].chapter_name
        )
        handler.showLoadFailIfNeeded()

        EventBus.getDefault().post(ReadEvent(1, readAt.currentChapter))

        // Pay type 2 checks the chapter just entered. Pay type 4 instead looks ahead at the next
        // chapter, at index currentChapter, and the size check keeps that index in range.
        if (FunUtils.getAppPayType() == 2 &&
            readAt.chapterList[readAt.currentChapter - 1].is_free != 0 &&
            !XsApp.isVip
        ) {
            VipAt.start(readAt, readAt.book.book_id)
        } else if (readAt.currentChapter < readAt.chapterList.size &&
            FunUtils.getAppPayType() == 4 &&
            readAt.chapterList[readAt.currentChapter].is_free != 0 &&
            !FunUtils.isBuyThisChapter(
                readAt.book.book_id,
                readAt.chapterList[readAt.currentChapter]._id
            )
        ) {
            // With auto-buy on, the next paid chapter is bought with mode 2. Otherwise, on a
            // forward move through a paid chapter, too few coins for its word count at the book's
            // word_coin rate shows a toast and opens the VIP screen.
            if (PrefsManager.isAutoBuy()) {
                readAt.buyChapter(false, 2)
            } else if (isAction && readAt.chapterList[readAt.currentChapter - 1].is_free != 0) {
                if (XsApp.getInstance().getCoinCount() < FunUtils.calcCoin(
                        readAt.chapterList[readAt.currentChapter - 1].words_count,
                        readAt.book.word_coin
                    )
                ) {
                    ToastUtils.showToast("书币不足，请尽快充值")
                    VipAt.start(readAt, readAt.book.book_id)
                }
            }
        }
    }

    private fun showReadStartAdIfNeeded(readAt: ReadAt) {
        // Skipped while the reader is speaking or auto-turning, and a missing reader view counts
        // as neither.
        if (FunUtils.isAdPosExist(AdPostion.READ_START_DOUBLE_AD) && !(readAt.readView?.isSpeaking ?: false) &&
            !(readAt.readView?.isAutoTurning() ?: false)
        ) {
            val now = System.currentTimeMillis()
            // "readStartAd" holds the earliest time the ad may show again. When the key is absent
            // it defaults to now, so the ad is allowed.
            if (now >= SPUtils.getInstance()
                    .getLong("readStartAd", now)
            ) {
                // When the real-read-time switch is on, the ad also needs the stored
                // "readStartAdRealReadTime" to be zero or below.
                if (FunUtils.checkOpenStatus(OpenStatus.REAL_READTIME)) {
                    SPUtils.getInstance().getInt("readStartAdRealReadTime")
                    if (SPUtils.getInstance().getInt("readStartAdRealReadTime") <= 0) {
                        DialogUtils.showReadStartAdDialog(readAt, readAt.book.book_id)
                    }
                } else {
                    DialogUtils.showReadStartAdDialog(readAt, readAt.book.book_id)
                }
            }
        }
    }

    private fun showAutoTurnPageDialog(readAt: ReadAt) {
        DialogUtils.showAutoTurnPageDialog(readAt)
    }

    private fun handleLoadingState(
        isChapterEnd: Boolean,
        readAt: ReadAt,
        loadType: Int,
        handler: ReadStateHandler,
        actionLen: Int
    ) {
        // Records whether this is the chapter's end page and chooses the end or middle ad position
        // to match.
        val adPosition = if (isChapterEnd) AdPostion.READ_CHAPTER_END else AdPostion.READ_CHAPTER_CENTER
        readAt.isChapterEnd = isChapterEnd

        // Page types 3, 7 and 10 load a feed ad with merchant "2", "10" and "8". Any other type
        // restores the normal auto-turn delay and hides the ad container, continue label and
        // free-of-ad strip.
        when (loadType) {
            3 -> handler.loadFeedAd(actionLen, adPosition, "2")
            7 -> handler.loadFeedAd(actionLen, adPosition, "10")
            10 -> handler.loadFeedAd(actionLen, adPosition, "8")
            else -> {
                handler.resetAutoTurnPage(false)
                readAt.findViewById<FrameLayout>(R.id.flViewContainer).visibility = View.GONE
                readAt.findViewById<TextView>(R.id.tvContinueRead).visibility = View.GONE
                readAt.findViewById<LinearLayout>(R.id.llFreeAd).visibility = View.GONE
            }
        }
    }

    private fun refreshLayout(readAt: ReadAt) {
        readAt.refreshReadLayout()
    }

    private fun showProfitGuide() {
        readAt.findViewById<SkipView>(R.id.readProfitView)
            .postDelayed({ showGuideSlideView(readAt) }, 500)
    }

    private fun showGuideSlideView(readAt: ReadAt) {
        // Flip style 4 gets the plain slide guide, and every other style gets the left-right one.
        val layoutId = if (FunUtils.getDefaultFlipStyle() != 4) {
            R.layout.guide_thumb_slide_leftright
        } else {
            R.layout.guide_thumb_slide
        }

        // The fixed label lets NewbieGuide track this guide by name.
        NewbieGuide.with(readAt)
            .setLabel("grid_view_guide")
            .addGuidePage(GuidePage.newInstance().setLayoutRes(layoutId))
            .show()
    }
}
