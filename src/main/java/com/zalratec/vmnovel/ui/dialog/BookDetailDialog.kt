/*
 * Shows a dimmed, untitled dialog that describes one book, with buttons to add it to the shelf and
 * to start reading. onCreate sets up the window and layout and then calls init. init looks views
 * up by id, so it depends on setContentView having run first. init fills the text and cover, logs
 * an event built from the book's name and id, and wires both buttons; the read button logs a
 * second event, opens the reader and dismisses the dialog.
 */
package com.zalratec.vmnovel.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.vmnovel.AppConstants
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.ui.activity.read.ReadAt
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.LogUpUtils
import com.zalratec.vmnovel.utils.imgloader.ImgLoader

class BookDetailDialog(var mContext: Context, var mBook: Books.Book,  var chapterId: String) : Dialog(mContext) {


    fun init() {
        findViewById<TextView>(R.id.tv_book_title).text = mBook.book_name
        findViewById<TextView>(R.id.tv_book_info).text = mBook.book_brief
        findViewById<TextView>(R.id.tv_book_author).text = mBook.author_name
        findViewById<TextView>(R.id.tv_book_catename).text = mBook.category_name
        FunUtils.setBookType(findViewById<TextView>(R.id.tv_book_status), mBook.book_is_action)
        ImgLoader.loadBookCover(findViewById<ImageView>(R.id.iv_book_icon),mBook.book_cover)


        XsApp.getInstance().logEvent(AppConstants.EVENT_BOOK_DIALOG, mBook.book_name+"-"+mBook.book_id+"-弹窗")


        // The join listener is attached only when the app's shelf list, compared by Book equality,
        // does not already hold this book.
        if (!XsApp.getInstance().shuJiaList.contains(mBook)) {
            findViewById<TextView>(R.id.tv_join).setOnClickListener {
                // The context is cast to Activity when the button is tapped, so the dialog must be
                // built with an Activity context.
                FunUtils.joinShuJia(mContext as Activity, mBook,"",object : FunUtils.SJCallBack {
                    override fun callBack(state: Int) {
                        // Only state 1 updates the label and removes the listener, which prevents
                        // a second join from this dialog.
                        if (state == 1) {
                            findViewById<TextView>(R.id.tv_join).text = "已加入书架"
                            findViewById<TextView>(R.id.tv_join).setOnClickListener(null)
                        }
                    }
                })
            }
        }

        findViewById<TextView>(R.id.tvRead).setOnClickListener {

            XsApp.getInstance().logEvent(AppConstants.EVENT_BOOK_DIALOG, mBook.book_name+"-"+mBook.book_id+"-阅读")


            // A chapterId of "0" selects start; any other value, such as "15", is passed to
            // startWithChapter.
            if (chapterId != "0") {
                ReadAt.Companion.startWithChapter(mContext, mBook,LogUpUtils.LOG_DOWNLOAD_PAGE, chapterId)
            }else{
                ReadAt.Companion.start(mContext, mBook,LogUpUtils.LOG_DOWNLOAD_PAGE)
            }
            dismiss()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is requested before setContentView, because Android requires window features to be
        // set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dg_password)
        val dialogWindow = this.window
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
            val lp = dialogWindow.attributes
            lp.dimAmount = 0.6f
            dialogWindow.attributes = lp
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        setCanceledOnTouchOutside(true)


        init()

    }

    override fun show() {
        super.show()
    }
}
