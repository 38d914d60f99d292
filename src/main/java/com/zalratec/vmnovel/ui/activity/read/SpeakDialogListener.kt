/*
 * Connects the speech settings dialog to readView. Pressing stop sets restartAfterDismiss, which
 * is read on dismiss to choose restarting over resuming speech.
 */
package com.zalratec.vmnovel.ui.activity.read

import com.zalratec.vmnovel.activity.read.readmore.SpeakDg

/**
 * 朗读设置事件监听器。把设置变更转给阅读视图，并在对话框关闭时决定重新开始还是继续朗读。
 */
class SpeakDialogListener(private val readAt: ReadAt) : SpeakDg.OnEventListener {

    /**
     * Cleared on each dismiss, so one stop request affects only the next close.
     */
    var restartAfterDismiss = false

    override fun onChangeSpeed() {
        readAt.readView?.changeSpeakSpeed()
    }

    override fun onTiming(minutes: Int) {
        readAt.readView?.setSpeakTimer(minutes)
    }

    override fun onStopSpeak() {
        restartAfterDismiss = true
    }

    override fun onChangeVoice() {
        readAt.readView?.restartSpeak()
    }

    override fun onDismiss() {
        if (restartAfterDismiss) {
            readAt.readView?.restartSpeak()
        } else {
            readAt.readView?.resumeSpeak()
        }
        restartAfterDismiss = false

        // After speech is restarted or resumed, a pending speak menu request is shown.
        if (readAt.isSpeakMenuPending) {
            readAt.showSpeakMenu()
        }
    }
}
