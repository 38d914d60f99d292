/*
 * Moves the reader to a chapter chosen in a dialog. It closes the dialog, stores the chapter,
 * saves progress, syncs and hides the catalog, then loads and redraws the chapter.
 */
package com.zalratec.vmnovel.ui.activity.read

import android.app.Dialog
import com.zalratec.vmnovel.utils.manager.SettingManager

/**
 * 跳转章节
 */
class ChapterJumpAction(private val readAt: ReadAt) : (Dialog, Int?) -> Unit {
    override fun invoke(dialog: Dialog, chapter: Int?) {
        dialog.dismiss()
        readAt.currentChapter = chapter!!
        // Progress is saved only for chapters above 0, with both trailing arguments set to 0.
        if (readAt.currentChapter > 0) {
            SettingManager.getInstance()
                .saveReadProgress(readAt.currentBook().book_id, readAt.currentChapter, 0, 0)
        }
        readAt.readPageHost!!.catalogAdapter().setCurrentChapter(readAt.currentChapter)
        readAt.readPageHost!!.scrollToChapter(readAt.currentChapter)
        readAt.setCatalogShowing(false)
        readAt.loadChapter(readAt.currentChapter)
        readAt.refreshReadView()
    }
}
