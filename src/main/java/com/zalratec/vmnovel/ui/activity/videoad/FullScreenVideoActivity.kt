/*
 * Shows a full-screen, title-less container for a video ad chosen by its launch source, and
 * reports back when the screen closes. The companion invoke packs the source and book id into the
 * Intent, and onCreate reads them back. onCreate then shows a toast that depends on the source and
 * looks up the ad config, finishing at once when there is none. onDestroy always logs a close
 * event, and for the "sign" and "listenBook" sources it also posts a matching EventBus event so
 * other screens can react.
 */
package com.zalratec.vmnovel.ui.activity.videoad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import com.blankj.utilcode.util.ToastUtils
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.ListenBookEvent
import com.zalratec.vmnovel.data.entity.RetroactiveEvent
import com.zalratec.vmnovel.utils.FunUtils

import org.greenrobot.eventbus.EventBus

class FullScreenVideoActivity : Activity() {

    private var flAdContainer: FrameLayout? = null
    /**
     * Source key read from the "from" extra, or empty when that extra is missing; onCreate sets it
     * before any finish(), so onDestroy can always read it.
     */
    private lateinit var adPosition: String
    private var bookId: Int = 0

    var adBean: AdBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.layout_ad_container)
        flAdContainer = findViewById(R.id.flAdContainer)

        adPosition = intent.getStringExtra("from") ?: ""
        bookId = intent.getIntExtra("bookId", 0)

        when (adPosition) {
            AdPostion.LISTEN_DOUBLE_AD -> ToastUtils.showLong("即将开启听书模式")
            AdPostion.VIDEO_PLAYER -> ToastUtils.showLong("即将开启听书模式")
            AdPostion.READ_FREE_AD -> ToastUtils.showLong("即将进入免广告模式")
            // The tip config is a comma-separated list, and FunUtils.randomIndex picks which entry
            // to show. A literal backslash-n in the config becomes a real line break, so "a,b\\nc"
            // gives 2 entries and the second shows on two lines. An empty config shows no toast.
            AdPostion.VIDEO_CHAPTER_SHOW_FULL -> {
                // 获取当前应用的全局配置信息
                val headerTips = XsApp.getInstance().getSysInitBean()?.sys_conf?.chapter_show_tiptext ?: ""
                if (!TextUtils.isEmpty(headerTips)) {
                    val total = headerTips.split(",").size
                    val curIndex = FunUtils.randomIndex(total)
                    ToastUtils.showLong(
                        headerTips.split(",")[curIndex].replace(
                            "\\n",
                            "\n"
                        )
                    )
                }
            }
        }

        // finish() does not stop the rest of onCreate, and onDestroy still logs the close and
        // posts its event even when no ad config exists.
        adBean = FunUtils.getAdBean(adPosition)
        if(adBean == null) {
            finish()
        }

    }

    override fun onDestroy() {
        XsApp.getInstance().logEvent(AppConstants.EVENT_AD_VIDEO, AppConstants.EVENT_AD_VIDEO_CLOSE)
        if (adPosition == "sign") {
            EventBus.getDefault().post(RetroactiveEvent())
        } else if (adPosition == "listenBook") {
            EventBus.getDefault().post(ListenBookEvent())
        }
        super.onDestroy()
    }

    private fun loadMainisAdFull(codeId: String, orientation: Int) {}

    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads.
         */
        operator fun invoke(context: Activity, from: String, bookId: Int) {
            val intent = Intent(context, FullScreenVideoActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("bookId", bookId)
            context.startActivity(intent)
        }
    }
}
