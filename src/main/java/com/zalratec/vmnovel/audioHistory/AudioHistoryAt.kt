/*
 * Displays the audio listening history kept by PrefsManager as a list, and lets the user open,
 * delete or clear entries. onResume reloads the whole list from PrefsManager into mAdapter and
 * then updates the empty placeholder. configViews wires the title bar, the RecyclerView and the
 * click handlers. mAdapter is lateinit and assigned only in configViews, so configViews must run
 * before onResume reads it. Each change (delete, clear) updates storage first, then the adapter,
 * then calls checkData.
 */
package com.zalratec.vmnovel.audioHistory

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.BaseActivity
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.data.entity.HomeTabEvent
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.imgloader.ImgLoader
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.R.id as BiqushuIds
import kotlinx.android.synthetic.main.at_audio_history.*

class AudioHistoryAt : BaseActivity() {
    private lateinit var mAdapter: Adapter
    private val lManager = LinearLayoutManager(this)

    // In dark theme the status bar gets light text on the dark background colour; otherwise the
    // base activity styling applies.
    override fun initStatusBar() {
        if (FunUtils.isDarkTheme()) {
            ImmersionBar.with(this).reset().statusBarDarkFont(false).statusBarColor(R.color._2A313A).init()
        } else {
            super.initStatusBar()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not once, so the list matches whatever PrefsManager holds each
        // time the screen comes back to the front.
        mAdapter.replaceData(PrefsManager.getAudioHistory())
        checkData()
    }

    override fun initDatas() {

    }

    override fun configViews() {
        if (FunUtils.isDarkTheme()) {
            tvTitle.setBackgroundColor(getResColor(R.color._2A313A))
            tvTitle.setLeftSrc(R.drawable.ic_login_back)
            layout.setBackgroundColor(ContextCompat.getColor(this, R.color._21272E))
        }
        // Top padding equal to the status bar height keeps the content from sitting under the
        // status bar.
        layout.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        tvTitle.setShowLine(true)
        tvTitle.setOnClickLeftListener { goBack() }
        tvTitle.setOnClickRightListener { clearHistory() }

        recyclerView.layoutManager = lManager
        mAdapter = Adapter()
        mAdapter.bindToRecyclerView(recyclerView)
        mAdapter.setOnItemClickListener { adapter, view, position -> onBookClick(adapter, view, position) }
        mAdapter.setOnItemChildClickListener { adapter, view, position -> onDeleteClick(adapter, view, position) }
        tvbutton.setOnClickListener {
            goToBookCityTab(it)
        }
    }

    // Shows the empty placeholder when there is no history
    private fun checkData() {
        // isNullOrEmpty covers both a null and an empty data list, so the placeholder shows in
        // either case.
        layoutNoData.visibility = if (mAdapter.data.isNullOrEmpty()) View.VISIBLE else View.GONE
    }


    private fun goBack() {
        finish()
    }

    private fun clearHistory() {
        PrefsManager.clearAudioHistory()
        // Storage is cleared first, then the adapter gets a fresh empty list, so the screen and
        // PrefsManager stay in step.
        mAdapter.replaceData(ArrayList())
        checkData()
    }

    private fun onBookClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        var item = adapter.getItem(i) as Books.Book
        // Opens the detail screen with this entry's book_id and is_player, passing an empty string
        // as the second argument.
        DetailAt.launch(this, item.book_id,"",item.is_player)
    }

    private fun onDeleteClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // The model is read before remove(i), because removing shifts the later positions.
        var model = adapter.data[i] as Books.Book
        PrefsManager.deleteAudioHistory(model)
        mAdapter.remove(i)
        checkData()
    }


    private fun goToBookCityTab(view: View) {
        // Posts a tab-change event on RxBus and then closes this screen.
        RxBus.getDefault().post(HomeTabEvent(HomeTabEvent.TAB_SHUCHENG))
        finish()
    }
    override fun getLayoutId(): Int {
        return R.layout.at_audio_history
    }

    override fun getPageName(): String {
        return "音频历史记录"
    }

    companion object Factory {
        /**
         * Starts this activity from the given Context with a plain Intent and no extras.
         */
        fun invoke(context: Context) {
            var intent = Intent(context, AudioHistoryAt::class.java)
            context.startActivity(intent)
        }
    }

    // Binds each Book to an it_audio_history row; BiqushuIds is an alias for R.id, so both refer
    // to the same id set.
    class Adapter : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.it_audio_history) {
        override fun convert(helper: BaseViewHolder, item: Books.Book?) {
            helper.setText(R.id.tv_bookName, item?.book_name)
                    .setText(BiqushuIds.tv_book_info, item?.book_brief)
                    .setText(BiqushuIds.tv_book_author, item?.author_name)
                    .setGone(R.id.ivPlayTag, !(item != null && item.is_player == 0))
                    .addOnClickListener(R.id.tvDel)
            ImgLoader.loadBookCover(helper.getView<ImageView>(BiqushuIds.iv_book_icon), item?.book_cover)
        }

    }
}
