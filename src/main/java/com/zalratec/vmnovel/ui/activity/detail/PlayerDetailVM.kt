package com.zalratec.vmnovel.ui.activity.detail

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.BookDetailResp
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.data.entity.CatalogResp
import com.zalratec.vmnovel.data.entity.Chapter
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.player.PlayerManager

/** Audiobook page: the book, its chapter list, playback, sleep timer and speed. */
class PlayerDetailVM(application: Application) : BaseViewModel<BaseModel>(application) {
    val bgColor = MutableLiveData<Int>()
    val showError = MutableLiveData<Boolean>()
    var bookId = 0
    private var blockId = 0
    var book: Books.Book? = null
    val chapters = ArrayList<Chapter>()
    var currentPos = 0
    private var timerChoicePos = 0
    var speedChoicePos = 0
    private val adapter = ChapterAdapter()
    private val handler = Handler(Looper.getMainLooper())
    private val stopPlay = Runnable { PlayerManager.getInstance().pauseAudio() }

    fun setBlockId(id: Int) {
        blockId = id
    }

    fun loadBookDetail(bookId: Int, reload: Boolean = false) {
        this.bookId = bookId
        if (reload) {
            chapters.clear()
            currentPos = 0
            adapter.notifyDataSetChanged()
        }
        BookApi.getInstance().getBookDetail(bookId).subscribe(object : ResultObserver<BookDetailResp>() {
            override fun onFinish(success: Boolean, resp: BookDetailResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                val ok = FunUtils.isSuccess(resp?.code) && resp?.result != null
                showError.value = !ok
                if (!ok) return
                book = resp!!.result
                bgColor.value = ContextCompat.getColor(getApplication(), R.color.vip_player_bg)
                loadCatalog(bookId)
            }

            override fun getClassType(): Class<BookDetailResp> = BookDetailResp::class.java
        })
    }

    private fun loadCatalog(bookId: Int) {
        BookApi.getInstance().getCatalog(bookId).subscribe(object : ResultObserver<CatalogResp>() {
            override fun onFinish(success: Boolean, resp: CatalogResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                if (!FunUtils.isSuccess(resp?.code)) {
                    showError.value = true
                    return
                }
                chapters.clear()
                resp?.result?.let { chapters.addAll(it) }
                adapter.notifyDataSetChanged()
            }

            override fun getClassType(): Class<CatalogResp> = CatalogResp::class.java
        })
    }

    fun initRecyclerView(rv: RecyclerView) {
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = adapter
    }

    fun setTimerChoicePos(pos: Int) {
        timerChoicePos = pos
    }

    /** Pauses playback after [minutes]. */
    fun startTimer(minutes: Int) {
        handler.removeCallbacks(stopPlay)
        handler.postDelayed(stopPlay, minutes * 60_000L)
    }

    fun setSpeed(speed: Float, pos: Int) {
        speedChoicePos = pos
        PlayerManager.getInstance().setSpeed(speed)
    }

    /** Plays the current chapter and records the book in the listening history. */
    fun startListenBook() {
        val chapter = chapters.getOrNull(currentPos) ?: return
        PlayerManager.getInstance().play(chapter)
        book?.let { PrefsManager.addAudioHistory(it) }
    }

    override fun onDestroy() {
        handler.removeCallbacks(stopPlay)
        super.onDestroy()
    }

    inner class ChapterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val tv = TextView(parent.context)
            tv.setPadding(32, 24, 32, 24)
            return object : RecyclerView.ViewHolder(tv) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = chapters[position].chapter_name
            holder.itemView.isSelected = position == currentPos
            holder.itemView.setOnClickListener {
                currentPos = holder.adapterPosition
                notifyDataSetChanged()
                startListenBook()
            }
        }

        override fun getItemCount(): Int = chapters.size
    }
}
