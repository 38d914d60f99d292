/*
 * Shows the VIP purchase page and launches the right VIP page variant for a book. The companion
 * object picks the activity class from FunUtils.tmp_vip and passes bookId as an extra, which
 * initViewObservable copies into the view model. While the page is set up, it listens on RxBus for
 * AliPayEvent and hands each payUrl to viewModel.showAlipay. When the page becomes visible again
 * with a pending orderId, it shows the open-confirmation dialog once.
 */
package com.zalratec.vmnovel.ui.activity.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.AliPayEvent
import com.zalratec.vmnovel.databinding.VipAtBinding
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.utils.DialogUtils
import com.zalratec.vmnovel.utils.FunUtils
import io.reactivex.android.schedulers.AndroidSchedulers

class VipAt : BaseAt<VipAtBinding, VipVM>() {

    companion object {
        // Opens the VIP page variant selected by FunUtils.tmp_vip
        fun invoke(context: Context, bookId: Int = 0) {
            // Only "2", "3" and "4" pick another class; "1", null and any other value open VipAt
            // itself.
            val intent = when (FunUtils.tmp_vip) {
                "1" -> Intent(context, VipAt::class.java)
                "2" -> Intent(context, Vip2At::class.java)
                "3" -> Intent(context, Vip3At::class.java)
                "4" -> Intent(context, Vip4At::class.java)
                else -> {
                    Intent(context, VipAt::class.java)
                }
            }
            // This is read back as bookId in initViewObservable, and 0 means no book was given.
            intent.putExtra("bookId", bookId)
            context.startActivity(intent)
        }
        /**
         * Same as invoke, with the same default bookId of 0.
         */
        fun start(context: Context, bookId: Int = 0) = invoke(context, bookId)
    }

    private fun subscribeAliPayEvent() {
        // Events can be posted from any thread, so observeOn moves handling to the main thread
        // before showAlipay gets the activity.
        RxBus.getDefault().toObservable(AliPayEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            viewModel.showAlipay(it.payUrl, this)
        }.let {
            // The subscription is handed to viewModel.addSubscribe.
            viewModel.addSubscribe(it)
        }
    }

    override fun initParam() {
        ImmersionBar.with(this).reset().statusBarDarkFont(false).init()
    }


    override fun onResume() {
        super.onResume()

        if (viewModel.orderId != null) {
            DialogUtils.showVipOpenSureDialog(this)
            // Clearing orderId right after the dialog stops it from showing again on later
            // resumes.
            viewModel.orderId = null
        }

    }

    override fun getPageName() = "vip页面"

    override fun initViewObservable() {
        super.initViewObservable()

        subscribeAliPayEvent()

        // A missing extra also gives 0.
        viewModel.bookId = intent.getIntExtra("bookId",0)
    }

    override fun initVariableId() = BR.viewModel

    override fun initContentView(savedInstanceState: Bundle?) =
            R.layout.at_vip
}
