package com.zalratec.vmnovel.ui.activity.read

import android.animation.Animator
import com.zalratec.vmnovel.utils.SimpleAnimatorListener

/**
 * Refreshes the download status with null once the bar animation ends.
 */
class ReadBarAnimatorListener(private val readAt: ReadAt) : SimpleAnimatorListener() {

    override fun onAnimationEnd(animator: Animator?) {
        readAt.updateDownloadStatus(null)
    }
}
