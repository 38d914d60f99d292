/*
 * Vip4At is a VipVM membership screen with a dark status bar colour and a title bar pushed below
 * the status bar. Its left title button closes the screen. It listens on RxBus for AliPayEvent and
 * passes the pay URL to the view model on the main thread. When the user returns with an orderId
 * pending, it shows the open-confirmation dialog once. It also shows a recommendation dialog each
 * time its observers are set up.
 */
package com.zalratec.vmnovel.ui.activity.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import com.blankj.utilcode.util.BarUtils
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.AliPayEvent
import com.zalratec.vmnovel.databinding.AtVip4Binding
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.utils.DialogUtils

import io.reactivex.android.schedulers.AndroidSchedulers

class Vip4At : BaseAt<AtVip4Binding, VipVM>() {

    companion object {
        operator fun invoke(context: Context) {
            val intent = Intent(context, Vip4At::class.java)
            context.startActivity(intent)
        }
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.at_vip4
    }

    override fun initParam() {
        ImmersionBar.with(this).reset()
            .statusBarDarkFont(false)
            .statusBarColor(R.color._2A313A)
            .init()
    }

    override fun onResume() {
        super.onResume()

        // orderId is set to null after the dialog so that a later resume does not repeat it.
        if (viewModel.orderId != null) {
            DialogUtils.showVipOpenSureDialog(this@Vip4At)
            viewModel.orderId = null
        }
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // 获取LayoutParams
        val layoutParams = binding.titleBar.getLayoutParams() as LinearLayout.LayoutParams
        // 设置上边距
        layoutParams.topMargin = BarUtils.getStatusBarHeight()

        binding.titleBar.setOnClickLeftListener {
            finish()
        }

        subscribeEvent()

        // This is 0 when the screen is opened through invoke, which puts no extras on the Intent.
        viewModel.bookId = intent.getIntExtra("bookId", 0)

        // The recommendation dialog opens after the payment subscription and bookId are in place.
        DialogUtils.showShuJiaRecommendDialog(this@Vip4At)
    }

    override fun getPageName(): String {
        return "vip页面"
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    private fun subscribeEvent() {
        val disposable = RxBus.getDefault().toObservable(
            AliPayEvent::class.java
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Delivery is on the main thread because the view model is given this activity to
                // open the payment.
                viewModel.showAlipay(it.payUrl, this@Vip4At)
            }
        viewModel.addSubscribe(disposable)
    }


}
