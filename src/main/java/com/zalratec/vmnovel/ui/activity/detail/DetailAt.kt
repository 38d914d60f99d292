package com.zalratec.vmnovel.ui.activity.detail

import android.content.Context
import android.content.Intent
import com.zalratec.vmnovel.data.entity.BookDetailResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.ui.activity.main.PlainAt
import com.zalratec.vmnovel.ui.dialog.BookDetailDialog
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.SettingManager

/**
 * Book detail: shows the name of the book the server returns for the bookId, then opens an audio book's
 * player (isPlayer 1) or the book dialog, which reads from the saved chapter ("0": none saved).
 */
class DetailAt : PlainAt() {
    override val pageTitle = "书籍详情"

    override fun initDatas() {
        BookApi.getInstance().getBookDetail(intent.getIntExtra("bookId", 0)).subscribe(object : ResultObserver<BookDetailResp>() {
            override fun getClassType() = BookDetailResp::class.java
            override fun onSuccess(t: BookDetailResp) {
                val book = t.result?.takeIf { FunUtils.isSuccess(t.code) } ?: return
                text.text = book.book_name
                if (intent.getIntExtra("isPlayer", 0) == 1) PlayerDetailAt(this@DetailAt, book.book_id)
                else BookDetailDialog(this@DetailAt, book, SettingManager.getInstance().getReadProgress(book.book_id, 0)[0].toString()).show()
            }
        })
    }

    companion object {
        fun start(context: Context, bookId: Int, from: String, isPlayer: Int = 0) = launch(context, bookId, from, isPlayer)

        fun launch(context: Context, bookId: Int, from: String, isPlayer: Int) = PlainAt.launchAt(
            context, Intent(context, DetailAt::class.java)
                .putExtra("bookId", bookId).putExtra("from", from).putExtra("isPlayer", isPlayer)
        )
    }
}
