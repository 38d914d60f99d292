/*
 * Builds the end-of-book dialog entirely in code. The constructor installs a padded vertical list
 * as the content. Each show() clears and refills that list before calling the platform show, so
 * repeated calls never stack rows and always reflect the current recommendations.
 */
package com.zalratec.vmnovel.ui.activity.read.dialog

import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.ui.activity.read.ReadAt

/**
 * 书末对话框：连载中/全书完 + 最多 3 本推荐书（ReadAt.recommendBooks()），点书名打开详情。
 */
class BookEndDialog(
    private val readAt: ReadAt,
    val bookId: Int,
    val categoryId: Int,
    private val isAction: Boolean
) : Dialog(readAt) {

    private val list = LinearLayout(readAt).apply { orientation = LinearLayout.VERTICAL }

    init {
        val pad = (16 * readAt.resources.displayMetrics.density).toInt()
        list.setPadding(pad, pad, pad, pad)
        setContentView(list)
    }

    override fun show() {
        // Rows get half the container padding: with 32px around the list, each row gets 16px.
        val pad = list.paddingLeft / 2
        list.removeAllViews()
        list.addView(TextView(readAt).apply {
            text = if (isAction) "作者正在努力更新中，敬请期待" else "全书完"
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        })
        val books = readAt.recommendBooks().take(3)
        // The heading is added only when at least one book came back.
        if (books.isNotEmpty()) list.addView(TextView(readAt).apply { text = "猜你喜欢" })
        books.forEach { book ->
            list.addView(TextView(readAt).apply {
                text = "${book.book_name}  ${book.author_name ?: ""}"
                setPadding(pad, pad, pad, pad)
                setOnClickListener {
                    // Dismissing first closes the dialog as the detail page opens, so it is not
                    // left behind the new page.
                    dismiss()
                    DetailAt.start(readAt, book.book_id, ReadAt.fromSource)
                }
            })
        }
        super.show()
    }
}
