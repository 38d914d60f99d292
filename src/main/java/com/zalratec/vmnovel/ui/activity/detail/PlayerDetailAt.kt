/*
 * Activity for listening to an audiobook. It reads the book and block ids from its launch extras
 * and hands them to PlayerDetailVM to load. It then reacts to the view model's LiveData, to RxBus
 * events (layout freezing, sleep timer, speed, close requests) and to an EventBus ad-completion
 * event, and it pauses or resumes PlayerManager around phone calls. The EventBus registration and
 * phone listener are set up in initViewObservable and released in onDestroy, so the two must stay
 * paired.
 */
package com.zalratec.vmnovel.ui.activity.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.LayoutFrosenEvent
import com.zalratec.vmnovel.data.entity.ListenBookEvent
import com.zalratec.vmnovel.data.entity.PlayerBackEvent
import com.zalratec.vmnovel.data.entity.PlayerSpeedEvent
import com.zalratec.vmnovel.data.entity.PlayerTimerEvent
import com.zalratec.vmnovel.databinding.AtPlayerDetailBinding
import com.zalratec.vmnovel.module.common.helper.time.TimeHelper
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.ui.dialog.ExitConfirmDialog
import com.zalratec.vmnovel.utils.player.PlayerManager

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerDetailAt : BaseAt<AtPlayerDetailBinding, PlayerDetailVM>() {
    /**
     * Created on the first back press only; dismissing it finishes the activity, so it is never
     * rebuilt for this instance.
     */
    var dgPlayerBack: PlayerBackDg? = null
    internal var adContainer: ViewGroup? = null
    var pausedByCall = false
    /**
     * Kept in a field so onDestroy can detach the same listener instance from TelephonyManager.
     */
    private var phoneStateListener: PhoneStateListener? = null

    // data-binding variable id of the view model
    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initParam() {
        ImmersionBar.with(this)
            .reset()
            .navigationBarColor(R.color.transparent)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onBackPressed() {
        // When the stored "like_submit_time" equals TimeHelper's value for today, the exit
        // confirmation dialog is shown every time. Otherwise the back dialog is shown only while
        // dgPlayerBack is null, and later presses do nothing in this branch.
        if (TimeHelper.getToday() == SPUtils.getInstance().getLong("like_submit_time")) {
            ExitConfirmDialog(this, "是否退出有声听书模式？").show()
        } else {
            if (null == dgPlayerBack) {
                dgPlayerBack = PlayerBackDg(this).also { dialog ->
                    dialog.setOnDismissListener { super.finish() }
                }
                dgPlayerBack?.show()
            }
        }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.at_player_detail
    }

    override fun initViewObservable() {
        // Needed for completeVideoAd to receive ListenBookEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        registerPhoneStateListener()
        // Offsets the root content by the status-bar height after initParam set up the immersive
        // bars.
        binding.layoutRoot.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        viewModel.initRecyclerView(binding.rvDetail)
        viewModel.bgColor.observe(this) {
            it?.let {
                binding.layoutRoot.setBackgroundColor(it)
            }
        }
        viewModel.showError.observe(this) {
            // A null value is ignored rather than treated as false.
            it ?: return@observe
            binding.layoutError.llError.visibility = if (it) View.VISIBLE else View.GONE
        }
        binding.layoutError.tvRetry.setOnClickListener{
            // Retry reuses the book id from the current intent, which onNewIntent may have
            // replaced; a missing extra yields 0.
            viewModel.loadBookDetail(intent.getIntExtra(BOOK_ID, 0))
        }
        subscribeEvent()

    }

    override fun getPageName(): String {
        return AppConstants.BOOK_PLAYER

    }

    override fun initData() {
        super.initData()
        // Both extras default to 0 when absent, as the companion's blockId parameter does.
        viewModel.setBlockId(intent.getIntExtra(BLOCK_ID, 0))
        viewModel.loadBookDetail(intent.getIntExtra(BOOK_ID, 0))
    }

    override fun onDestroy() {
        // Every destroy records "first_open" as false in shared preferences.
        SPUtils.getInstance().put("first_open", false)
        EventBus.getDefault().unregister(this)
        phoneStateListener?.let {
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(it, PhoneStateListener.LISTEN_NONE)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            setIntent(intent)
            // Only a different book resets the page: scroll to top, reload with the flag set to
            // true and clear the player. Re-opening the same book keeps the current list position
            // and playback.
            if (intent.getIntExtra(BOOK_ID, 0) != viewModel.bookId) {
                binding.rvDetail.layoutManager?.scrollToPosition(0)
                viewModel.loadBookDetail(intent.getIntExtra(BOOK_ID, 0), true)
                PlayerManager.getInstance().clear()
            }
        }
    }

    private fun registerPhoneStateListener() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        phoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                super.onCallStateChanged(state, incomingNumber)
                when (state) {
                    // pausedByCall is set only when a ringing or answered call paused active
                    // playback, so an idle state resumes audio only after such an interruption.
                    TelephonyManager.CALL_STATE_IDLE -> if (pausedByCall) {
                        pausedByCall = false
                        PlayerManager.getInstance().playAudio()
                    }
                    // Answering and ringing are handled alike, and only when audio is actually
                    // playing, so a call never resumes audio that the user had paused.
                    TelephonyManager.CALL_STATE_OFFHOOK ->
                        if (PlayerManager.getInstance().isPlaying()) {
                            pausedByCall = true
                            PlayerManager.getInstance().pauseAudio()
                        }
                    TelephonyManager.CALL_STATE_RINGING ->                        //电话等待接听
                        if (PlayerManager.getInstance().isPlaying()) {
                            pausedByCall = true
                            PlayerManager.getInstance().pauseAudio()
                        }
                }
            }
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    private fun subscribeEvent()  {
        // 布局冻结状态改变的事件
        RxBus.getDefault()
            .toObservable(LayoutFrosenEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Freezing stops the RecyclerView from laying out or scrolling while the flag is
                // set.
                binding.rvDetail.isLayoutFrozen = it.frosen
            }
            .let(viewModel ::addSubscribe)


        // 设置定时
        RxBus.getDefault().toObservable(PlayerTimerEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                viewModel.setTimerChoicePos(it.choicePos)
                // A timer value of 0 pauses playback at once instead of starting a countdown; any
                // other value, such as 30, is passed to viewModel.startTimer. The chosen position
                // is stored either way.
                if (it.timer == 0) {
                    PlayerManager.getInstance().pauseAudio()
                } else {
                    viewModel.startTimer(it.timer)
                }
            }
            .let(viewModel :: addSubscribe)

        // 设置音频播放速度
        if (SPUtils.getInstance().contains("audio_speed")) {
            viewModel.setSpeed(
                SPUtils.getInstance().getFloat("audio_speed"),
                SPUtils.getInstance().getInt("audio_speed_pos")
            )
        }
        RxBus.getDefault().toObservable(PlayerSpeedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Persisted so the next opening of this page restores the same speed and
                // selection.
                SPUtils.getInstance().put("audio_speed", it.speed)
                SPUtils.getInstance().put("audio_speed_pos", it.choicePos)
                viewModel. setSpeed(it.speed, it.choicePos)
            }
            .let(viewModel ::addSubscribe)

        // 关闭页面
        RxBus.getDefault().toObservable(PlayerBackEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Type 1 skips this class's dialog logic and closes through the base back
                // handling; any other type goes through the overridden onBackPressed and its
                // dialogs.
                if (it.type == 1) {
                    super.onBackPressed()
                } else {
                    onBackPressed()
                }
            }
            .let(viewModel::addSubscribe)

    }

    // 广告播放完成，跳转至听书流程
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun completeVideoAd(event: ListenBookEvent) {
        viewModel.startListenBook()
    }

    companion object {
        private const val BOOK_ID = "BOOK_ID"
        private const val BLOCK_ID = "BLOCK_ID"

        /**
         * The invoke operator lets callers write PlayerDetailAt(context, bookId) to open the page;
         * blockId defaults to 0.
         */
        operator fun invoke(activity: Context, bookId: Int, blockId: Int = 0) {
            val intent = Intent(activity, PlayerDetailAt::class.java).apply {
                    putExtra(BOOK_ID, bookId)
                    putExtra(BLOCK_ID, blockId)
            }
            activity.startActivity(intent)
        }



    }
}
