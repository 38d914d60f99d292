package com.zalratec.vmnovel.ui.activity.main

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.BookDetailResp
import com.zalratec.vmnovel.data.entity.FreeTimeResp
import com.zalratec.vmnovel.data.entity.MultiBooksResp
import com.zalratec.vmnovel.data.entity.UpdateBookFlagEvent
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.utils.FunUtils

class HomeVM(application: Application) : BaseViewModel<BaseModel>(application) {
    var lastBackPressTime = 0L

    fun grantReward() = grantRewardByType(0)

    /** Asks the server for the ad-free time a watched reward video earns and stores the new expiry. */
    fun grantRewardByType(type: Int) {
        BookApi.getInstance().postVideoFreeTime(type).subscribe(object : ResultObserver<FreeTimeResp>() {
            override fun getClassType() = FreeTimeResp::class.java
            override fun onSuccess(t: FreeTimeResp) {
                if (FunUtils.isSuccess(t.code)) t.result?.let { XsApp.getInstance().setFreeExpire(it.free_expire) }
            }
        })
    }

    fun showExitRecommend(bookId: Int) {
        BookApi.getInstance().getRecommend(bookId).subscribe(object : ResultObserver<MultiBooksResp>() {
            override fun getClassType() = MultiBooksResp::class.java
            override fun onSuccess(t: MultiBooksResp) {
                val books = t.result
                val act = ActivityUtils.getTopActivity()
                if (!FunUtils.isSuccess(t.code) || books.isNullOrEmpty() || act == null) return
                AlertDialog.Builder(act).setTitle("猜你喜欢")
                    .setItems(books.map { it.book_name }.toTypedArray()) { _, i ->
                        DetailAt.start(act, books[i].book_id, "exit_recommend", books[i].is_player)
                    }
                    .setNegativeButton("关闭", null).show()
            }
        })
    }

    fun findBook(context: Context, bookId: Int) {
        BookApi.getInstance().getBookDetail(bookId).subscribe(object : ResultObserver<BookDetailResp>() {
            override fun getClassType() = BookDetailResp::class.java
            override fun onSuccess(t: BookDetailResp) {
                if (FunUtils.isSuccess(t.code)) DetailAt.start(context, bookId, "push", t.result?.is_player ?: 0)
            }
        })
    }

    /** Syncs the shelf with the server; the shelf tab's new-chapter flag follows the synced list. */
    fun initHome(activity: Activity) {
        FunUtils.syncShuJia { RxBus.getDefault().post(UpdateBookFlagEvent()) }
    }

    fun checkOnRestart(activity: Activity) {
        RxBus.getDefault().post(UpdateBookFlagEvent())
    }
}
