/*
 * When the animator it is attached to finishes, asks ReadAt to refresh its download status with a
 * null argument.
 */
package com.zalratec.vmnovel.ui.activity.read

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ReadBarAnimatorListener(private val readAt: ReadAt) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: Animator) {
        readAt.updateDownloadStatus(null)
    }
}
