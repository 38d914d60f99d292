/*
 * Lets the user control spoken playback of a book, and shows its chapter catalog with the current
 * chapter highlighted. configViews takes the book from the "BOOK" intent extra, the saved chapter
 * from SettingManager and the chapter list from CacheManager. It must run before setChapter,
 * because it creates the lateinit adapter. Taps are sent out as SpeakEvents on EventBus. Incoming
 * ReadEvents move the highlight or sync the play icon. A SpeakEvent of type 4 starts a one-second
 * Handler countdown that onDestroy cancels.
 */
package com.zalratec.vmnovel.ui.activity.read.listen

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.activity.read.readmore.SpeakDg
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.data.entity.ReadEvent
import com.zalratec.vmnovel.data.entity.SpeakEvent
import com.zalratec.vmnovel.databinding.AtListenBookBinding
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.ui.activity.read.ReadAt
import com.zalratec.vmnovel.utils.ToastUtils
import com.zalratec.vmnovel.utils.manager.CacheManager
import com.zalratec.vmnovel.utils.manager.SettingManager
import kotlinx.android.synthetic.main.at_listen_book.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListenBookAt : BaseAt<AtListenBookBinding, ListenBookViewModel>() {


    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.at_listen_book
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    lateinit var listenBookAdapter: ListenBookAdapter

    /**
     * Chapter numbers are 1-based: the previous and next buttons stop at 1 and at chapterSize,
     * which is the catalog's length.
     */
    var currentChapter = 1
    var chapterSize = 1

    @RequiresApi(Build.VERSION_CODES.P)
    override fun initParam() {
        // requestWindowFeature only takes effect before any content view is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        ImmersionBar.with(this).reset().fullScreen(true).init()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun getPageName(): String {
        return "听书控制页"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Posted after super, so it is sent as the activity finishes; the receiver is another
        // subscriber.
        EventBus.getDefault().post(SpeakEvent(1))
    }

    override fun initData() {
        super.initData()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        configViews()
        // configViews finishes the activity when "BOOK" is missing; nothing is left to start then.
        if (!isFinishing) initDatas()
    }


    /**
     * Asks for chapter currentChapter - 1 through SpeakEvent 101. currentChapter itself changes
     * only in setChapter, for example when a ReadEvent of type 1 arrives.
     */
    private fun onPreviousClick(view: View) {
        if (currentChapter == 1) {
            ToastUtils.showToast("没有上一章")
            return
        }
        EventBus.getDefault().post(SpeakEvent(101, currentChapter - 1))
        viewModel.changeChapter(this, false)
    }

    /**
     * Tracks whether speech is playing and decides what the play button does next. Both
     * onPlayClick and ReadEvent types 3 and 4 change it together with the icon, so the two stay in
     * step.
     */
    var isPlaying = true

    private fun onPlayClick(view: View) {
        if (isPlaying) {
            isPlaying = false
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_play)
            // Type 0 pauses; the countdown posts the same type when it runs out.
            EventBus.getDefault().post(SpeakEvent(0))
        } else {
            isPlaying = true
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_play_pause)
            EventBus.getDefault().post(SpeakEvent(5))
        }
    }


    private fun onNextClick(view: View) {
        // On the last chapter there is nothing ahead, so only a toast is shown. For example, with
        // chapterSize 12 a tap on chapter 12 stops here.
        if (currentChapter == chapterSize) {
            ToastUtils.showToast("没有下一章")
            return
        }
        EventBus.getDefault().post(SpeakEvent(101, currentChapter + 1))
        viewModel.changeChapter(this, false)
    }

    private fun onLookClick(view: View) {
        ReadAt.show(this)
    }

    /** Offers the reader's sleep-timer minutes; the chosen one starts the countdown (SpeakEvent 4). */
    private fun onClockClick() {
        val minutes = SpeakDg.TIMER_MINUTES
        AlertDialog.Builder(this).setItems(minutes.map { "${it}分钟后关闭" }.toTypedArray()) { _, which ->
            EventBus.getDefault().post(SpeakEvent(4, minutes[which]))
        }.show()
    }

    /**
     * The offset is half the list's height, so the target row's top edge lands at the list's
     * vertical middle instead of at its top.
     */
    private fun scrollToCurrent() {
        layoutManager.scrollToPositionWithOffset(
            currentChapter,
            findViewById<RecyclerView>(R.id.rv_catalog).height / 2
        )
    }

    companion object {

        fun invoke(context: Activity, book: Books.Book) {
            val intent = Intent(context, ListenBookAt::class.java)
            intent.putExtra("BOOK", book)
            context.startActivity(intent)
        }

        /**
         * An alias that simply calls invoke.
         */
        fun start(context: Activity, book: Books.Book) = invoke(context, book)

    }

    lateinit var book: Books.Book

    fun configViews() {
        SPUtils.getInstance().put("listenBook", true)
        try {
            book = intent.getSerializableExtra("BOOK") as Books.Book
        } catch (t: Exception) {
            finish()
            return
        }
        tv_title.text = book.book_name
        // Element 0 of the saved progress is used as the starting chapter.
        currentChapter = SettingManager.getInstance().getReadProgress(book.book_id)[0]
        val chapters = CacheManager.getInstance().getCatalogs(book.book_id)
        chapterSize = chapters.size
        listenBookAdapter = ListenBookAdapter(this)
        rv_catalog.layoutManager = layoutManager
        rv_catalog.adapter = listenBookAdapter
        listenBookAdapter.setData(book.book_id, currentChapter, chapters)
        iv_playPrevious.setOnClickListener { onPreviousClick(it) }
        iv_play.setOnClickListener { onPlayClick(it) }
        iv_play_next.setOnClickListener { onNextClick(it) }
        tvLook.setOnClickListener { onLookClick(it) }
        tv_clock.setOnClickListener { onClockClick() }
    }

    /**
     * Posts SpeakEvent 100, then highlights and scrolls to the saved chapter. It depends on
     * configViews having already set up the adapter.
     */
    fun initDatas() {
        EventBus.getDefault().post(SpeakEvent(100))
        setChapter(currentChapter)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadEvent(event: ReadEvent) {
        when (event.type) {
            1 -> {
                setChapter(event.num)
            }
            // The view model stops speaking first, and then the same type 100 event that initDatas
            // sends is posted again.
            2 -> {
                viewModel.stopSpeaking()
                EventBus.getDefault().post(SpeakEvent(100))
            }
            3 -> {
                isPlaying = true
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_play_pause)
            }
            4 -> {
                isPlaying = false
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_play)
            }
        }
    }

    /**
     * Built during construction, with this activity as context, and shared by the RecyclerView and
     * both scroll paths in setChapter.
     */
    val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

    fun setChapter(chapter: Int) {
        currentChapter = chapter
        listenBookAdapter.updateCurrent(currentChapter)
        // An empty catalog, or a chapter past the end, updates the highlight but does not scroll.
        if (listenBookAdapter.itemCount > 0 && currentChapter <= chapterSize) {
            // On the last chapter, for example 10 of 10, it scrolls right away to index 9.
            // Otherwise the delayed scroll waits 300 ms, presumably so the list has a measured
            // height to centre in.
            if (currentChapter == chapterSize) {
                layoutManager.scrollToPosition(currentChapter - 1)
            } else {
                rv_catalog.postDelayed({ scrollToCurrent() }, 300)
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Uses the same "BOOK" key that configViews reads from the intent.
        outState.putSerializable("BOOK", book)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("BOOK", book)
    }


    /**
     * The seconds left on the sleep timer; 0 means no timer is running.
     */
    var leftSec = 0

    // Type 4 starts the sleep timer; the event number is given in minutes
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeakEvent(event: SpeakEvent) {
        when (event.type) {
            4 -> {
                leftSec = event.num * 60
                // Cancelling first means a restarted timer replaces the old one, instead of two
                // chains each ticking once a second.
                handler.removeCallbacks(runnable)
                handler.post(runnable)
            }
        }
    }

    internal var handler = Handler()

    val runnable = Runnable {
        setTimerText()
    }

    // Counts the sleep timer down by one second and pauses speaking when it runs out
    fun setTimerText() {
        if (leftSec > 0) {
            leftSec--
            if (leftSec <= 60 * 60) {
                // Up to an hour it shows minutes and seconds. For example, 90 becomes 89 and shows
                // "01 : 29".
                tv_clock.text = "%02d".format(leftSec / 60) + " : " + "%02d".format(leftSec % 60)
            } else {
                tv_clock.text =
                    "1 : " + "%02d".format((leftSec - 60 * 60) / 60) + " : " + "%02d".format((leftSec - 60 * 60) % 60)
            }
            if (leftSec > 0) {
                // Each tick schedules the next tick itself, so the countdown keeps running only
                // while time remains.
                handler.postDelayed(runnable, 1000)
            } else {
                EventBus.getDefault().post(SpeakEvent(0))
                tv_clock.text = "定时关闭"
            }

        } else {
            tv_clock.text = "定时关闭"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the pending tick stops it from updating tv_clock after the activity is gone.
        handler.removeCallbacks(runnable)
        SPUtils.getInstance().put("speakTime", 0)
        EventBus.getDefault().unregister(this);
    }
}
