/*
 * Routes the reading screen's more-menu actions. Book intro opens DetailAt and finishes the
 * reader. Feedback opens FeedbackAt with the app's transition, and bookmark stores the current
 * page and closes the menu.
 */
package com.zalratec.vmnovel.ui.activity.read

import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.ui.activity.feedback.FeedbackAt
import com.zalratec.vmnovel.ui.activity.read.moremenu.MoreMenuWindow
import com.zalratec.vmnovel.utils.ToastUtils
import com.zalratec.vmnovel.utils.manager.CacheManager
import com.zalratec.vmnovel.utils.manager.ShuqianManager

/**
 * 更多（右侧弹出菜单）事件监听器。
 */
class MoreMenuListener(private val readAt: ReadAt) : MoreMenuWindow.Listener {

    override fun onBookIntro() {
        DetailAt.start(readAt, readAt.currentBook().book_id, ReadAt.fromSource)
        readAt.finish()
    }

    override fun onFeedBack() {
        val chapters = CacheManager.getInstance().getCatalogs(readAt.currentBook().book_id)
        // Feedback is skipped when currentChapter is negative or above the cached catalog size.
        // For example, with 20 cached chapters, 20 still passes but 21 returns.
        if (readAt.currentChapter < 0 || readAt.currentChapter > chapters.size) {
            return
        }
        FeedbackAt.start(readAt)
        readAt.applyTransition(AppConstants.ENTER_ANIM, AppConstants.EXIT_ANIM)
    }

    override fun onShareListener() {
    }

    override fun onShuqianListener() {
        val readView = readAt.readView
        // A null readView or pageFactory yields a null bean, and that null is still passed to
        // addBookmark.
        val bean = readView?.pageFactory?.createBookmark()
        ShuqianManager.getInstance().addBookmark(bean, readAt.currentBook()?.book_id)
        ToastUtils.showSingleToast("已加入书签")
        readAt.dismissMoreMenu()
    }
}
