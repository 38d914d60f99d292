/*
 * Holds the listen page's two actions. changeChapter can show the loading dialog and switches the
 * page's play flag and icon to playing. stopSpeaking posts SpeakEvent(1) on the default EventBus
 * and waits for nothing.
 */
package com.zalratec.vmnovel.ui.activity.read.listen

import android.app.Application
import android.widget.ImageView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.SpeakEvent
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import org.greenrobot.eventbus.EventBus

class ListenBookViewModel(application: Application) : BaseViewModel<BaseModel>(application) {

    /** After a chapter change the reader speaks the new chapter, so the control shows "playing". */
    fun changeChapter(act: ListenBookAt, showLoading: Boolean) {
        if (showLoading) showDialog()
        act.isPlaying = true
        act.findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_play_pause)
    }

    fun stopSpeaking() {
        EventBus.getDefault().post(SpeakEvent(1))
    }
}
