/*
 * Builds a bottom sheet of plain TextViews in code: a header showing the timer state, then one row
 * per action in the order added. Speed and voice rows keep the dialog open; timer, restart and
 * exit rows close it, and every close ends in onDismiss on the listener.
 */
package com.zalratec.vmnovel.activity.read.readmore

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zalratec.vmnovel.data.entity.SpeakEvent
import org.greenrobot.eventbus.EventBus

/**
 * 朗读设置对话框：语速、定时关闭、换声音、从本页重新朗读、退出朗读（SpeakEvent 1，与听书页相同）。leftTime 为定时关闭剩余分钟数（<= 0 表示未定时）。
 */
class SpeakDg(activity: Activity, private val leftTime: Int) : Dialog(activity) {

    interface OnEventListener {
        fun onChangeSpeed()
        fun onTiming(minutes: Int)
        fun onStopSpeak()
        fun onChangeVoice()
        fun onDismiss()
    }

    companion object {
        /** The sleep-timer choices, in minutes. */
        val TIMER_MINUTES = intArrayOf(15, 30, 60)
    }

    private var listener: OnEventListener? = null

    fun setListener(listener: OnEventListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Padding of 12 dp in pixels; at density 3.0 that is 36 px, used around the list and each
        // row.
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, pad, pad, pad) }
        // Adds one clickable row; rows appear in the order item is called.
        fun item(title: String, action: () -> Unit) = root.addView(TextView(context).apply {
            text = title
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            setOnClickListener { action() }
        })
        root.addView(TextView(context).apply {
            text = if (leftTime > 0) "定时关闭：剩余${leftTime}分钟" else "定时关闭：未开启"
            gravity = Gravity.CENTER
        })
        item("语速") { listener?.onChangeSpeed() }
        // One row per TIMER_MINUTES entry, passing its minutes; choosing 30 calls onTiming(30).
        TIMER_MINUTES.forEach { m -> item("${m}分钟后关闭") { listener?.onTiming(m); dismiss() } }
        // Zero minutes stands for cancelling the timer.
        item("取消定时") { listener?.onTiming(0); dismiss() }
        item("换声音") { listener?.onChangeVoice() }
        item("从本页重新朗读") { listener?.onStopSpeak(); dismiss() }
        // Posted straight to EventBus, so it works even with no listener set.
        item("退出朗读") { EventBus.getDefault().post(SpeakEvent(1)); dismiss() }
        setContentView(root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        setOnDismissListener { listener?.onDismiss() }
    }
}
