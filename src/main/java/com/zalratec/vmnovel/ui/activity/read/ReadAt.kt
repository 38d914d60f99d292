package com.zalratec.vmnovel.ui.activity.read

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.vmnovel.BaseActivity
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.AutoTurnPageEvent
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.data.entity.BuyChapterResp
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.data.entity.CatalogResp
import com.zalratec.vmnovel.data.entity.Chapter
import com.zalratec.vmnovel.data.entity.ReLoadChapterEvent
import com.zalratec.vmnovel.data.entity.SpeakEvent
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.ui.activity.read.dialog.BookEndDialog
import com.zalratec.vmnovel.ui.activity.read.moremenu.MoreMenuWindow
import com.zalratec.vmnovel.utils.FileUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.ToastUtils
import com.zalratec.vmnovel.utils.manager.AdManager
import com.zalratec.vmnovel.utils.manager.AdManagerADMOB
import com.zalratec.vmnovel.utils.manager.CacheManager
import com.zalratec.vmnovel.utils.manager.FontManager
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.SettingManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 阅读页：目录（BookApi.getCatalog，经 CacheManager 缓存）、章节正文（缓存文件或 BookApi）、菜单、朗读、底部横幅。
 */
class ReadAt : BaseActivity() {

    companion object {
        var fromSource = ""
        var autoTurnDelay = 20000
        val readVideoInterval = 5

        fun start(ctx: Context, book: Books.Book, source: String) {
            ctx.startActivity(Intent(ctx, ReadAt::class.java).putExtra("BOOK", book).putExtra("SOURCE", source))
        }

        fun startWithChapter(ctx: Context, book: Books.Book, source: String, chapterId: String) {
            ctx.startActivity(
                Intent(ctx, ReadAt::class.java).putExtra("BOOK", book).putExtra("SOURCE", source)
                    .putExtra("CHAPTER", chapterId)
            )
        }

        /** Brings the running reader back to the front. */
        fun show(ctx: Context) {
            ctx.startActivity(Intent(ctx, ReadAt::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        }
    }

    lateinit var book: Books.Book
    var currentChapter = 0
    var chapterList: List<Chapter> = emptyList()
    var readView: ReadView? = null
    var readPageHost: ReadPageHost? = null
    var bookEndDialog: BookEndDialog? = null
    var menuRequested = false
    var isMenuShowing = false
    var isChapterEnd = false
    var readVideoCount = 0
    var isSpeakMenuPending = false

    private lateinit var readStateHandler: ReadStateHandler
    private var moreMenu: MoreMenuWindow? = null
    private val recommend = ArrayList<Books.Book>()
    private var bannerBean: AdBean? = null
    private var bannerSdkId = 0
    private var sdkBannerTries = 0
    private var sdkBannerFailed = false

    fun currentBook(): Books.Book = book

    fun recommendBooks(): MutableList<Books.Book> = recommend

    override fun getLayoutId(): Int = R.layout.at_read

    override fun getPageName(): String = "阅读页"

    override fun configViews() {
        val extra = intent.getSerializableExtra("BOOK") as? Books.Book
        if (extra == null) {
            finish()
            return
        }
        book = extra
        fromSource = intent.getStringExtra("SOURCE") ?: ""
        readStateHandler = ReadStateHandler(this)
        readPageHost = ReadPageHost(this).apply { showBookName(book.book_name ?: "") }
        readView = ReadView(this, readStateHandler).also {
            findViewById<FrameLayout>(R.id.flReadView).addView(it)
        }
        refreshReadLayout()
        FontSetCallback(this, FontManager.getFont()).invoke(FontManager.getTypeface())
        moreMenu = MoreMenuWindow(this, MoreMenuListener(this))
        click(R.id.tvBack) { onBackPressed() }
        click(R.id.tvMore) { moreMenu?.showAsDropDown(it) }
        click(R.id.tvAddShelf) {
            showLoading()
            FunUtils.joinShuJia(this, book, fromSource, SjCallbackHandler(this, true))
        }
        click(R.id.tvPreChapter) { if (currentChapter > 1) loadChapter(currentChapter - 1) else readStateHandler.onLoadChapterFail(2) }
        click(R.id.tvNextChapter) { if (currentChapter < chapterList.size) loadChapter(currentChapter + 1) else readStateHandler.onLoadChapterFail(3) }
        click(R.id.tvCatalog) { setCatalogShowing(true) }
        click(R.id.tvFontSet) { chooseFont() }
        click(R.id.tvListen) { showSpeakMenu() }
        click(R.id.tvAutoTurn) {
            toggleMenu()
            readView?.startAutoTurn()
        }
        click(R.id.tvFullScreen) {
            readView?.fullScreen = true
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            toggleMenu()
        }
        click(R.id.iv_full_screen_menu) {
            readView?.fullScreen = false
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            it.visibility = View.GONE
        }
        click(R.id.readProfitView) { readView?.stopAutoTurn() }
        click(R.id.tvRefresh) { reloadChapter(ReLoadChapterEvent()) }
        click(R.id.tvContinueRead) { readView?.nextPage() }
        click(R.id.llFreeAd) { readStateHandler.onFreeOfAd() }
    }

    private fun click(id: Int, action: (View) -> Unit) = findViewById<View>(id).setOnClickListener(action)

    override fun initDatas() {
        if (isFinishing) return
        EventBus.getDefault().register(this)
        loadCatalog()
        loadBanner()
    }

    private fun loadCatalog() {
        readStateHandler.onLoading()
        BookApi.getInstance().getCatalog(book.book_id).subscribe(object : ResultObserver<CatalogResp>() {
            override fun getClassType(): Class<CatalogResp> = CatalogResp::class.java

            override fun onFinish(success: Boolean, resp: CatalogResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                if (isDestroyed) return
                val list = resp?.result
                chapterList = if (FunUtils.isSuccess(resp?.code) && !list.isNullOrEmpty()) {
                    list.also { CacheManager.getInstance().saveCatalogs(book.book_id, it) }
                } else {
                    CacheManager.getInstance().getCatalogs(book.book_id)
                }
                readPageHost?.setChapters(chapterList)
                if (chapterList.isEmpty()) {
                    findViewById<View>(R.id.llLoadFail).visibility = View.VISIBLE
                    readStateHandler.onLoadingFinish()
                    readStateHandler.onLoadChapterFail(1)
                    return
                }
                val progress = SettingManager.getInstance().getReadProgress(book.book_id)
                val start = intent.getStringExtra("CHAPTER")?.toIntOrNull()
                readView?.openChapter((start ?: progress[0]).coerceIn(1, chapterList.size), if (start == null) progress[1] else 0)
            }
        })
    }

    fun loadChapter(chapter: Int) {
        readView?.openChapter(chapter, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadChapter(e: ReLoadChapterEvent) {
        if (chapterList.isEmpty()) loadCatalog()
        else readView?.openChapter(currentChapter.coerceAtLeast(1), readView?.pageFactory?.index ?: 0)
    }

    /** 1 starts auto page turning (the "104" reward video), 0 stops it (the auto-turn dialog). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAutoTurnEvent(e: AutoTurnPageEvent) {
        if (e.type == 1) readView?.startAutoTurn() else readView?.stopAutoTurn()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeakEvent(e: SpeakEvent) {
        val view = readView ?: return
        when (e.type) {
            0 -> view.pauseSpeak()
            1 -> {
                isSpeakMenuPending = false
                view.stopSpeak()
            }
            4 -> view.setSpeakTimer(e.num)
            5 -> view.resumeSpeak()
            100 -> view.restartSpeak()
            101 -> view.openChapter(e.num, 0)
        }
    }

    fun refreshReadView() {
        readView?.refreshPage()
    }

    fun refreshReadLayout() {
        val night = PrefsManager.isNightModel()
        readView?.setColors(
            getResColor(if (night) R.color.chapter_content_night else R.color.chapter_content_day),
            getResColor(if (night) R.color.read_bg_night else R.color.read_bg_day)
        )
    }

    fun setCatalogShowing(show: Boolean) {
        if (show && isMenuShowing) toggleMenu()
        if (show) readPageHost?.selectChapter(currentChapter)
        readPageHost?.showCatalog(show)
    }

    fun toggleMenu() {
        isMenuShowing = !isMenuShowing
        val top = findViewById<View>(R.id.llTopBar)
        val bottom = findViewById<View>(R.id.llBottomBar)
        if (isMenuShowing) {
            top.visibility = View.VISIBLE
            bottom.visibility = View.VISIBLE
            readPageHost?.updateChapter(currentChapter)
            top.translationY = -top.height.toFloat()
            bottom.translationY = bottom.height.toFloat()
            top.animate().translationY(0f).start()
            bottom.animate().translationY(0f).setListener(ReadBarAnimatorListener(this)).start()
        } else {
            menuRequested = false
            findViewById<ImageView>(R.id.iv_full_screen_menu).visibility = View.GONE
            top.animate().translationY(-top.height.toFloat()).withEndAction { top.visibility = View.GONE }.start()
            bottom.animate().translationY(bottom.height.toFloat()).setListener(ReadBarAnimatorListener(this))
                .withEndAction { bottom.visibility = View.GONE }.start()
        }
    }

    /** Shows status, or (null) how many chapters of the book are cached. */
    fun updateDownloadStatus(status: String?) {
        val cached = chapterList.count { File(FileUtils.getChapterPath(book.book_id, it._id)).exists() }
        findViewById<TextView>(R.id.tvDownloadStatus).text = status ?: "已缓存 $cached/${chapterList.size} 章"
    }

    fun applyTransition(enter: Int, exit: Int) = overridePendingTransition(enter, exit)

    fun dismissMoreMenu() {
        moreMenu?.dismiss()
    }

    fun onLastPageShown() {
        if (recommend.isEmpty()) BookApi.getInstance().getRecommend(book.book_id).subscribe(RecommendSubscriber(this))
    }

    private fun chooseFont() {
        val keys = FontManager.fonts.keys.toList()
        AlertDialog.Builder(this).setItems(FontManager.fonts.values.toTypedArray()) { _, which ->
            FontManager.setFont(keys[which], FontSetCallback(this, keys[which]))
            readView?.setTypeface(FontManager.getTypeface())
        }.show()
    }

    /** Starts reading aloud from the current page; while speaking, first opens the speech controls. */
    fun showSpeakMenu() {
        if (readView?.isSpeaking == true && !isSpeakMenuPending) {
            isSpeakMenuPending = true
            readStateHandler.onClickWhileSpeaking()
            return
        }
        isSpeakMenuPending = false
        if (isMenuShowing) toggleMenu()
        readView?.restartSpeak()
    }

    fun showShelfDialog() {
        AlertDialog.Builder(this).setMessage("《${book.book_name}》已在书架中，可随时从书架继续阅读")
            .setPositiveButton("继续阅读", null).show()
    }

    fun showBatchBuyDialog() {
        val chapter = chapterList.getOrNull(currentChapter - 1) ?: return
        AlertDialog.Builder(this).setMessage("购买从本章起的10章？")
            .setPositiveButton("购买") { _, _ -> buy(chapter, 10, 1, true) }
            .setNegativeButton("取消", null).show()
    }

    /** show: buy the shown chapter and reload it; otherwise buy the next one ahead. mode 1 = manual, 2 = auto. */
    fun buyChapter(show: Boolean, mode: Int) {
        val chapter = chapterList.getOrNull(if (show) currentChapter - 1 else currentChapter) ?: return
        buy(chapter, 1, mode, show)
    }

    private fun buy(chapter: Chapter, count: Int, mode: Int, reload: Boolean) {
        if (reload) showLoading()
        BookApi.getInstance().buyChapter(book.book_id, chapter._id, count).subscribe(object : ResultObserver<BuyChapterResp>() {
            override fun getClassType(): Class<BuyChapterResp> = BuyChapterResp::class.java

            override fun onFinish(success: Boolean, resp: BuyChapterResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                if (isDestroyed) return
                dismissLoading()
                if (!FunUtils.isSuccess(resp?.code)) {
                    ToastUtils.showToast(resp?.message ?: "购买失败")
                    return
                }
                resp?.result?.coin?.let { XsApp.getInstance().setUserCoin(it) }
                FunUtils.apiGetCostChapters()
                if (mode == 1) ToastUtils.showToast("购买成功")
                if (reload) reloadChapter(ReLoadChapterEvent())
            }
        })
    }

    private fun loadBanner() {
        val bean = FunUtils.getAdBean(AdPostion.READ_BOTTOM_BANNER) ?: return
        bannerBean = bean
        AdManager.getApiAd(4, bean.sdk_id, bean.tag_id, AdBannerCallback(this, bean))
    }

    fun setBannerSdkId(sdkId: Int) {
        bannerSdkId = sdkId
    }

    /** Loads the SDK banner (posted: the SDK destroys its banner after reporting a failure): first try, one fallback; retry (from onResume) starts over. */
    fun showSdkBanner(retry: Boolean) {
        val bean = bannerBean ?: return
        if (retry) sdkBannerTries = 0
        sdkBannerFailed = sdkBannerTries >= 2
        val callback: (Boolean) -> Unit = when (sdkBannerTries++) {
            0 -> if (retry) BottomBannerRetryListener(this, bean) else BottomBannerSdkListener(this, bean)
            1 -> BottomBannerFallbackListener(this, bean)
            else -> return
        }
        val container = findViewById<FrameLayout>(R.id.flAdSdk)
        container.post { AdManagerADMOB.loadReadBanner(container, AdPostion.READ_BOTTOM_BANNER, 60, callback) }
    }

    override fun onResume() {
        super.onResume()
        if (sdkBannerFailed && bannerSdkId == 0) showSdkBanner(true)
    }

    override fun onBackPressed() {
        if (!::book.isInitialized || XsApp.getInstance().getShuJiaList().contains(book)) {
            super.onBackPressed()
            return
        }
        AlertDialog.Builder(this).setMessage("喜欢这本书就加入书架吧")
            .setPositiveButton("加入书架") { _, _ ->
                FunUtils.joinShuJia(this, book, fromSource, SjCallbackHandler(this, false))
                finish()
            }
            .setNegativeButton("不了") { _, _ -> finish() }.show()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        readView?.release()
        super.onDestroy()
    }
}
