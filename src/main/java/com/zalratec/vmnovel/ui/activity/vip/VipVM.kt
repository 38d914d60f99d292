/*
 * Backs the VIP purchase screen. On creation it shows cached VIP status and coins, loads products
 * and payment methods from the server into observable lists bound to RecyclerViews, refreshes the
 * user's VIP flag and coins, and starts a repeating daily countdown. Product and payment rows are
 * inner item view models that write the chosen productId and payId back into this class, and the
 * buy command needs both to be nonzero before it places an order. Click handlers under tmp_vip "1"
 * treat products, one divider and payment methods as a single list and refresh it by index
 * arithmetic; otherwise separate product, coupon and payment lists are updated through their own
 * events. An order response is routed to an Alipay RxBus event, to a POST whose reply opens a
 * payment web page, or to an ACTION_VIEW intent.
 */
package com.zalratec.vmnovel.ui.activity.vip

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.databinding.ObservableList
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.config.AgreementLinks
import com.zalratec.vmnovel.data.entity.AliPayEvent
import com.zalratec.vmnovel.data.entity.UserInfoResp
import com.zalratec.vmnovel.data.entity.VipAtResp
import com.zalratec.vmnovel.data.entity.VipOrderResp
import com.zalratec.vmnovel.data.network.BaseRepository
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingAction
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingCommand
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingConsumer
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.mvvmhabit.bus.event.SingleLiveEvent
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.mvvmhabit.base.ItemViewModel
import com.zalratec.vmnovel.mvvmhabit.base.MultiItemViewModel
import com.zalratec.vmnovel.ui.activity.costrecord.CostChaptersAt
import com.zalratec.vmnovel.ui.activity.feedback.FeedbackAt
import com.zalratec.vmnovel.ui.activity.website.PayWebsiteAt
import com.zalratec.vmnovel.ui.activity.website.WebsiteAt
import com.zalratec.vmnovel.ui.dialog.LoadingDialog
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.MLog
import com.zalratec.vmnovel.utils.OkHttpUtil
import com.zalratec.vmnovel.utils.manager.UserManager
import me.tatarka.bindingcollectionadapter2.ItemBinding
import okhttp3.Headers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VipVM(application: Application) : BaseViewModel<BaseRepository>(application) {
    /**
     * Selected payment method id; 0 means none chosen, which makes buyCommand refuse to order. It
     * is set by a PayWayVM whose server flag is_select() is 1 and by payment-row clicks.
     */
    var payId: Int = 0
    /**
     * Selected product id, with the same 0-means-unselected rule; when several products arrive
     * flagged as selected, the one constructed last wins because each ProductVM init overwrites
     * it.
     */
    var productId: Int = 0
    /**
     * Number of payment rows appended at the end of observableList; the combined-list click and
     * refresh code uses it to find that tail, e.g. size 6 with 2 pay ways puts them at indices 4
     * and 5.
     */
    var payWaySize: Int = 0
    /**
     * Number of product rows at the head of observableList, which also places the divider at index
     * productSize.
     */
    var productSize: Int = 0
    /**
     * Order id from the most recent successful postOrder response.
     */
    var orderId: String? = null
    /**
     * Sent with every order request as its third argument; stays 0 unless a caller assigns it.
     */
    var bookId: Int = 0
    /**
     * Callers pass the price already prefixed with the yuan sign, as ProductVM does.
     */
    fun changePrice(price: String) {
        totalPrice.set(price)
    }

    /**
     * Shows the bound view only when FunUtils reports app pay type 2 or 3, hiding it otherwise.
     */
    var viewVip = BindingCommand<View>(BindingConsumer {

        it.visibility = if (FunUtils.getAppPayType() == 3 || FunUtils.getAppPayType() == 2) View.VISIBLE
            else View.GONE
    })

    var costChaptersCommand = BindingCommand<Any>(BindingAction {
        startActivity(CostChaptersAt::class.java)
    })
    /**
     * isVip is set true from cached status and set true or false by the user-info response; the
     * following fields hold display text for the VIP header.
     */
    var isVip = ObservableField<Boolean>()
    var isExpireData = ObservableField<String>()
    var vipTip = ObservableField<String>()
    var vipTipButton = ObservableField<String>()
    var mineCoin = ObservableField<String>()
    /**
     * Starts as the bare currency sign until a selected product supplies a price.
     */
    var totalPrice = ObservableField<String>("￥")
    /**
     * hour, minite and second are written once a second from the countdown thread started in
     * startTimer.
     */
    var hour = ObservableField<String>()
    var minite = ObservableField<String>()
    var second = ObservableField<String>()
    /**
     * Cleared in onDestroy so the countdown loop exits at its next check, within about one second.
     */
    var timerFlag = true
    /**
     * Builds the agreement sentence with three bracketed titles, each colored and clickable; does
     * nothing unless the bound view is a TextView.
     */
    var protocolView = BindingCommand<View>(BindingConsumer {
        if (it is TextView) {
            val headStr = "3、开通VIP会员则默认您已同意"
            val appName = it.context.resources.getString(R.string.APP_NAME)
            val userAgreementTitle = "用户协议"
            val privacyAgreementTitle = "隐私权协议"
            val memberAgreementTitle = "会员协议服务"
            val agreementText = headStr + appName + "《" + userAgreementTitle + "》" + "、" + "《" + privacyAgreementTitle + "》" + "、" + "《" + memberAgreementTitle + "》。"
            val style = SpannableString(agreementText)
            //设置文本点击事件
            val userAgreementUrl = AgreementLinks.userAgreementUrl()
            val privacyUrl = AgreementLinks.privacyPolicyUrl()
            val memberAgreementUrl = AgreementLinks.memberAgreementUrl()

            val privacySpan = AgreementLinkSpan(privacyUrl, privacyAgreementTitle)
            val userAgreementSpan = AgreementLinkSpan(userAgreementUrl, userAgreementTitle)
            val memberAgreementSpan =
                AgreementLinkSpan(memberAgreementUrl, memberAgreementTitle)

            // Three separate color span instances are needed because a single span object attached
            // again is moved rather than added to a second range.
            val userAgreementNameColor = ForegroundColorSpan(
                ContextCompat.getColor(
                    it.context,
                    R.color._F05223
                )
            )
            val privacyNameColor = ForegroundColorSpan(
                ContextCompat.getColor(
                    it.context,
                    R.color._F05223
                )
            )
            val memberAgreementColor = ForegroundColorSpan(
                ContextCompat.getColor(
                    it.context,
                    R.color._F05223
                )
            )

            // Each range starts at the first occurrence of the bracketed title and covers the
            // brackets too; e.g. 《用户协议》 is six characters, so its end is start + 6.
            val userAgreementIndexStart = agreementText.indexOf("《" + userAgreementTitle + "》")
            val userAgreementIndexEnd = userAgreementIndexStart + ("《" + userAgreementTitle + "》").length

            val privacyIndexStart = agreementText.indexOf("《" + privacyAgreementTitle + "》")
            val privacyIndexEnd = privacyIndexStart + ("《" + privacyAgreementTitle + "》").length

            val memberAgreementStart = agreementText.indexOf("《" + memberAgreementTitle + "》")
            val memberAgreementEnd = memberAgreementStart + ("《" + memberAgreementTitle + "》").length

            // Color spans and click spans share the same ranges, so the tinted text is exactly
            // what responds to taps.
            style.setSpan(userAgreementNameColor, userAgreementIndexStart, userAgreementIndexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            style.setSpan(privacyNameColor, privacyIndexStart, privacyIndexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            style.setSpan(memberAgreementColor, memberAgreementStart, memberAgreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            style.setSpan(userAgreementSpan, userAgreementIndexStart, userAgreementIndexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            style.setSpan(privacySpan, privacyIndexStart, privacyIndexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            style.setSpan(memberAgreementSpan, memberAgreementStart, memberAgreementEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            //设置文本可点击
            it.setMovementMethod(LinkMovementMethod.getInstance())
            //设置文本高亮显示
            it.setHighlightColor(Color.parseColor("#36969696"))
            //设置文本内容
            it.text = style
        }
    })

    /**
     * Closes the screen through the base view model's finish().
     */
    var backClickCommand = BindingCommand<Any>(BindingAction {
        finish()
    })

    var contactServiceClickCommand = BindingCommand<Any>(BindingAction {
        // Opens the feedback screen with the application instance as context rather than the bound
        // view's.
        FeedbackAt.start(XsApp.getInstance())
    })
    val selfView: ObservableField<String> = ObservableField("view")

    /**
     * Orders only when both a product and a payment method are selected; otherwise a toast asks
     * the user to choose. The bound view's context is used for the loading dialog.
     */
    var buyCommand: BindingCommand<View> = BindingCommand(BindingConsumer {
        // 支付
        if (productId == 0 || payId == 0) {
            ToastUtils.showShort("请选择支付方式或产品")
        } else {
            apiPay(it.context)
        }
    })

    /**
     * Carries the observableList index of the row just clicked in the combined layout; the
     * recyclerView observer uses it to choose which section to refresh.
     */
    val notifyDataChange = SingleLiveEvent<Int>()
    /**
     * Each time this binding fires it registers a new observeForever observer that holds the bound
     * view; the observer refreshes only the section containing the clicked index.
     */
    var recyclerView: BindingCommand<View> = BindingCommand(BindingConsumer { view ->
        notifyDataChange.observeForever({
            if (view is RecyclerView) {
                // Products sit below index productSize and the divider at productSize, so any
                // index up to productSize is a product click; e.g. with 3 products, index 2
                // refreshes products and index 4, a pay way, refreshes the payment section.
                if (it!! <= productSize) {
                    // 刷新商品列表
                    val adapter = view.adapter
                    adapter?.notifyItemRangeChanged(0, productSize)
                } else {
                    // 刷新支付方式
                    val adapter = view.adapter
                    // The start index, size minus payWaySize minus one, is the divider's position
                    // just ahead of the payment rows.
                    adapter?.notifyItemRangeChanged(observableList.size - payWaySize - 1, observableList.size)
                }
            }
        })
    })

    /**
     * Fired by PayWayVM clicks outside the combined layout; the registered observer redraws the
     * whole payment list.
     */
    val notifyPayDataChange = SingleLiveEvent<Int>()
    var recyclerViewPay: BindingCommand<View> = BindingCommand(BindingConsumer { view ->
        notifyPayDataChange.observeForever({

            // 刷新支付方式
            if (view is RecyclerView) {
                val adapter = view.adapter
                adapter?.notifyDataSetChanged()
            }

        })
    })

    /**
     * Fired by ProductVM clicks outside the combined layout; the registered observer redraws the
     * whole product list.
     */
    val notifyProductDataChange = SingleLiveEvent<Int>()
    var recyclerViewProduct: BindingCommand<View> = BindingCommand(BindingConsumer { view ->
        notifyProductDataChange.observeForever({
            // 刷新商品列表
            if (view is RecyclerView) {
                val adapter = view.adapter
                adapter?.notifyDataSetChanged()
            }
        })
    })

    /**
     * Cached state is filled first, VIP text and coins from UserManager, so the screen has content
     * before apiUserInfo and apiVipProduct return and overwrite it.
     */
    override fun onCreate() {
        super.onCreate()
        XsApp.getInstance().reportPage("vip页面")

        getVipStatus()
        apiVipProduct()
        apiUserInfo()
        mineCoin.set(UserManager.getUserInfo().coin.toString())
        startTimer()
    }

    /**
     * Places an order for the current productId, payId and bookId and routes the response by
     * channel; makes no request while observableList is still empty, that is before a product
     * response has filled it.
     */
    private fun apiPay(context: Context) {
        if (observableList.size > 0) {
            val load = LoadingDialog.create(context)
            load.show()

            BookApi.getInstance().postOrder(productId, payId, bookId)
                .subscribe(object : ResultObserver<VipOrderResp>() {
                    // Dismisses the loading dialog on completion, whether the call succeeded or
                    // failed.
                    override fun onFinish(success: Boolean, resp: VipOrderResp?, error: Throwable?) {
                        super.onFinish(success, resp, error)
                        if (load != null && load.isShowing) {
                            load.dismiss()
                        }
                    }

                    override fun onSuccess(t: VipOrderResp) {
                        super.onSuccess(t)
                        MLog.e("==========>>> 去支付：" + GsonUtils.toJson(t))
                        // Only a non-null result is acted on; a null result that carries a message
                        // shows that message instead, as checked below.
                        t.result?.apply {
                            orderId = this.order_id
                            // Pay channel 12 hands the URL to the Alipay handler over RxBus; url
                            // must be non-null here or the !! throws.
                            if (pay_channel == 12) {
                                //调用支付宝
                                RxBus.getDefault().post(AliPayEvent(url!!))
                            } else if (method == "POST") {
                                // POST orders send the given body and headers to the URL on the io
                                // scheduler, then on the main thread open PayWebsiteAt with the
                                // response text; a null response opens nothing.
                                Observable.just("").map { s ->
                                    var result: String? = null
                                    if (method == "POST") {
                                        val m = url!!
                                        val b = body!!
                                        // Headers are copied into a mutable map and built into
                                        // OkHttp Headers; a null url, body or headers throws
                                        // through !!.
                                        val h = headers!!.toMutableMap()
                                        val hs = Headers.of(h)
                                        result =
                                            OkHttpUtil.post(m, b, hs)
                                    }
                                    MLog.e("==========>>> $result")
                                    result
                                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        if (it != null)
                                            PayWebsiteAt.start(XsApp.getInstance(), it)
                                    }
                            } else {
                                // Any other method opens the URL with ACTION_VIEW; NEW_TASK is
                                // required because the activity is started from the application
                                // context.
                                val uri = Uri.parse(url)
                                val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                XsApp.getInstance().startActivity(intent)
                            }
                        }
                        if (t.result == null && t.message != null) {
                            showMessage(t.message)
                        }
                    }

                    // Order failures show a generic retry message; the reason text is not
                    // displayed.
                    override fun onFail(reason: String) {
                        super.onFail(reason)
                        showMessage("下单失败，请稍后再试...")
                    }

                    override fun getClassType(): Class<VipOrderResp> {
                        return VipOrderResp::class.java
                    }
                })
        }
    }

    fun showAlipay(payUrl: String, act: Activity) {
    }

    /**
     * Refreshes the user from the server, saves it through UserManager and updates coins plus the
     * global and bound VIP flags; for VIP users vipTip becomes the expiry text, replacing what
     * getVipStatus set. Nothing changes when result is null.
     */
    private fun apiUserInfo() {
        BookApi.getInstance()
            .userInfo.subscribe(object : ResultObserver<UserInfoResp>() {
            override fun onSuccess(resp: UserInfoResp) {
                resp.result?.let {
                    UserManager.saveUserInfo(it)
                    val mine = it.coin
                    mineCoin.set(mine.toString())
                    if (it.is_vip() == 1) {
                        XsApp.isVip = true
                        isVip.set(true)
                        vipTip.set(it.getVip_expire())
                    } else {
                        XsApp.isVip = false
                        isVip.set(false)
                    }
                }
            }

            override fun getClassType(): Class<UserInfoResp> {
                return UserInfoResp::class.java
            }
        })
    }

    /**
     * Loads products and payment methods under a progress dialog and appends them in a fixed
     * order: products, one divider, then payment methods. The index arithmetic in recyclerView and
     * in the click handlers depends on that order.
     */
    private fun apiVipProduct() {
        showDialog()
        BookApi.getInstance().vipProduct.subscribe(object : ResultObserver<VipAtResp>() {
            override fun onFinish(success: Boolean, resp: VipAtResp?, error: Throwable?) {
                super.onFinish(success, resp, error)
                dismissDialog()
            }

            override fun onSuccess(t: VipAtResp) {
                super.onSuccess(t)
                MLog.e("==========>>> 支付产品 " + GsonUtils.toJson(t))
                t.result?.apply {
                    // 支付产品
                    this.product?.run {
                        // Each product gets a ProductVM and a CouponsVM at the same index, so
                        // coupon i pairs with product i in the click handler.
                        for (i in 0..this.size - 1) {
                            val model = ProductVM(this@VipVM, this[i])
                            model.itemType = PRODUCT
                            // Only the first product shows the fire marker.
                            model.showFire.value = if (i == 0) View.VISIBLE else View.GONE
                            observableProductList.add(model)
                            observableCouponsList.add(CouponsVM(this@VipVM, this[i]))
                        }
                        productSize = this.size
                        observableList.addAll(observableProductList)
                    }

                    // The divider is added even when the response has no products, so any response
                    // with a non-null result leaves observableList non-empty.
                    val bean = MultiItemViewModel<VipVM>(this@VipVM)
                    bean.itemType = DIVIDER
                    observableList.add(bean)
                    // 支付方式
                    this.method?.run {
                        for (bean in this) {
                            val methodBean = PayWayVM(this@VipVM, bean)
                            methodBean.itemType = PAY_WAY
                            observablePayWayList.add(methodBean)
                        }
                        payWaySize = this.size
                        observableList.addAll(observablePayWayList)
                    }

                }
            }

            override fun getClassType(): Class<VipAtResp> {
                return VipAtResp::class.java
            }
        })
    }

    /**
     * Counts down to the end of the current 24-hour cycle, measured from the first time this
     * screen was opened, which is stored in SPUtils.
     */
    private fun startTimer() {
        var sd = 1000 * 60 * 60 * 24L
        if (SPUtils.getInstance().getBoolean("firstLoadVip", true)) {
            SPUtils.getInstance().put("firstLoadVip", false)
            SPUtils.getInstance().put("firstLoadVipTime", System.currentTimeMillis())
        } else {
            val old = SPUtils.getInstance().getLong("firstLoadVipTime")
            val now = System.currentTimeMillis()
            // Subtracts the time elapsed in the current cycle, since (now - old) / sd * sd + old
            // is that cycle's start. E.g. old = 0 and now = 90,000,000 ms (25 h): cycle start
            // 86,400,000, elapsed 3,600,000, remaining 82,800,000 ms, i.e. 82,800 s or 23 h.
            sd -= now - ((now - old) / sd * sd + old)
        }
        // Converts the remainder to whole seconds for the loop.
        sd /= 1000

        MLog.e("=========>>>> 剩余时间：$sd")
        // Runs on a plain thread and updates the bound fields each second; when sd reaches 0 it
        // resets to a full day, so the countdown keeps cycling until timerFlag is cleared.
        Thread(Runnable {
            while (sd > 0 && timerFlag) {
                sd--
                hour.set((sd / 60 / 60 % 60).toString())
                minite.set((sd / 60 % 60).toString())
                second.set((sd % 60).toString())
                try {
                    Thread.sleep(1000)
                    // Resetting after the sleep keeps 0 shown for one second; the next pass then
                    // shows 86,399 seconds.
                    if (sd <= 0) sd = 24 * 60 * 60L
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }).start()


    }

    /**
     * Stops the countdown thread before the base cleanup runs.
     */
    override fun onDestroy() {
        timerFlag = false
        super.onDestroy()

    }

    /**
     * Sets the initial VIP text from cached init data without a network call; nothing is set when
     * that data or its user info is null. The non-VIP branch leaves isVip untouched.
     */
    private fun getVipStatus() {
        val bean = XsApp.getInstance().getSysInitBean()
        bean?.apply {
            this.getUser_info()?.apply {
                if (this.is_vip() == 1) {
                    isVip.set(true)
                    isExpireData.set(this.getVip_expire())
                    vipTip.set("已开通VIP")
                    vipTipButton.set("立即支付")
                } else {
                    isExpireData.set("会员全场无广告")
                    vipTip.set("暂未开通VIP")
                    vipTipButton.set("立即支付")
                }
            }
        }
    }


    //ObservableList里面的数据会自动同步到列表控件
    var observableList: ObservableList<MultiItemViewModel<*>> = ObservableArrayList()

    // 按itemType选择布局
    var itemBinding: ItemBinding<MultiItemViewModel<*>> = ItemBinding.of<MultiItemViewModel<*>> { itemBinding, _, item ->
        when (item.itemType as String) {
            // Rows whose itemType is PRODUCT or PAY_WAY get their item layouts; anything else,
            // including DIVIDER, gets the divider line layout.
            PRODUCT -> {
                itemBinding.set(BR.viewModel, R.layout.it_vipat_product)
            }
            PAY_WAY -> {
                itemBinding.set(BR.viewModel, R.layout.it_vipat_pay_way)
            }
            else -> itemBinding.set(BR.viewModel, R.layout.vm_divider_line5)
        }
    }

    //ObservableList里面的数据会自动同步到列表控件
    var observableProductList: ObservableList<MultiItemViewModel<*>> = ObservableArrayList()

    // 按tmp_vip选择商品布局
    var itemProductBinding: ItemBinding<MultiItemViewModel<*>> = ItemBinding.of<MultiItemViewModel<*>> { itemBinding, _, _ ->

        when (FunUtils.tmp_vip) {
            "2" -> itemBinding.set(BR.viewModel, R.layout.it_vipat_product2)
            "3" -> itemBinding.set(BR.viewModel, R.layout.it_vipat_product3)
            "4" -> itemBinding.set(BR.viewModel, R.layout.it_vipat_product4)
        }

    }


    //ObservableList里面的数据会自动同步到列表控件
    var observableCouponsList: ObservableList<CouponsVM> = ObservableArrayList()

    /**
     * Every coupon row uses the same layout.
     */
    var itemCouponsBinding: ItemBinding<CouponsVM> = ItemBinding.of<CouponsVM> { itemBinding, _, _ ->
        itemBinding.set(BR.viewModel, R.layout.it_vipat_coupons)

    }

    //ObservableList里面的数据会自动同步到列表控件
    var observablePayWayList: ObservableList<MultiItemViewModel<*>> = ObservableArrayList()

    /**
     * Used for the standalone payment list, with the same row layout as payment rows in the
     * combined list.
     */
    var itemPayWayBinding: ItemBinding<MultiItemViewModel<*>> = ItemBinding.of<MultiItemViewModel<*>> { itemBinding, _, _ ->
        itemBinding.set(BR.viewModel, R.layout.it_vipat_pay_way)
    }


    // 产品View
    inner class ProductVM internal constructor(viewModel: VipVM, productBean: VipAtResp.ProductBean) : MultiItemViewModel<VipVM>(viewModel) {

        /**
         * Row state for one product, held in LiveData for the item layout.
         */
        var productBean = MutableLiveData<VipAtResp.ProductBean>()
        var old_price = MutableLiveData<String>()
        var dailyPrice = MutableLiveData<String>()
        var price = MutableLiveData<String>()
        var isSelect = MutableLiveData<Boolean>()
        // 是否显示副标题
        var isShowSubHead = MutableLiveData<Int>()
        var showFire = MutableLiveData<Int>()

        /**
         * Preselects this product when the server flags it, pushing its price into totalPrice and
         * its id into productId.
         */
        init {
            this.productBean.value = productBean
            old_price.value = "￥" + productBean.getOld_price()
            price.value = "￥" + productBean.getPrice()
            if (productBean.is_select() == 1) {
                changePrice("￥" + productBean.price)

                productId = productBean.product_id
            }
            // Per-day price is price divided by period; a period of 0 yields an empty string
            // instead of dividing.
            dailyPrice.value = if (productBean.period == 0) "" else "￥" + FunUtils.df.format((productBean.price / productBean.period).toFloat()) + " / 天"
            isSelect.value = productBean.is_select() == 1
            // The subtitle is shown only when it is non-empty.
            isShowSubHead.value = if (TextUtils.isEmpty(productBean.getSubhead())) View.GONE else View.VISIBLE

        }

        /**
         * Hides the old-price view when the old price is 0; otherwise strikes it through.
         * Assigning flags replaces every paint flag with strike-through and anti-aliasing.
         */
        var currentView = BindingCommand<View>(BindingConsumer {
            // 设置删除线
            if (productBean.getOld_price() == 0f) {
                it.visibility = View.GONE
            } else {
                if (it is TextView) {
                    it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                }
            }

        })

        /**
         * Taps on the already selected product are ignored; isSelect is set in init, so the !!
         * holds.
         */
        var itemClick = BindingCommand<Any>(BindingAction {
            if (!isSelect.value!!) {
                // Under tmp_vip "1" products occupy the first productSize slots of observableList,
                // so those are cleared by index before this row is marked, and the refresh goes
                // through notifyDataChange.
                if (FunUtils.tmp_vip == "1") {
                    // 修改商品
                    var index = viewModel.observableList.indexOf(this@ProductVM)
                    changePrice("￥" + productBean.getPrice())
                    productId = productBean.product_id
                    for (i in 0..productSize - 1) {
                        (observableList[i] as ProductVM).isSelect.value = false
                    }
                    this@ProductVM.isSelect.value = true
                    notifyDataChange.value = index
                } else {
                    changePrice("￥" + productBean.getPrice())
                    // 修改商品
                    var index = viewModel.observableProductList.indexOf(this@ProductVM)
                    productId = productBean.product_id
                    for (i in 0..productSize - 1) {
                        (observableProductList[i] as ProductVM).isSelect.value = false
                        // Product and coupon lists change together here: coupon i is selected
                        // exactly when i is the clicked product's index.
                        observableCouponsList[i].isSelect.value = index == i
                    }
                    this@ProductVM.isSelect.value = true
                    // Refreshes the standalone product list.
                    notifyProductDataChange.value = index

                }

            }

        })


    }


    // 优惠券
    inner class CouponsVM internal constructor(var viewModel: VipVM, var productBean: VipAtResp.ProductBean) : ItemViewModel<VipVM>(viewModel) {

        /**
         * Selected state copies the product's server flag at creation; ProductVM clicks update it
         * afterwards.
         */
        var isSelect = MutableLiveData<Boolean>()
        var isShowItem = MutableLiveData<Boolean>()

        init {
            isSelect.value = productBean.is_select() == 1
            // The coupon row is shown only when the product has a ticket name.
            isShowItem.value =  !TextUtils.isEmpty(productBean.getTicket_name())

        }

        /**
         * Tapping a coupon only shows a toast: a fixed notice when it is selected, otherwise the
         * product's ticket description.
         */
        var itemClick = BindingCommand<Any>(BindingAction {
            if (isSelect.value == true) {
                ToastUtils.showLong("已选中优惠券")
            } else {
                ToastUtils.showLong(productBean.getTicket_desc())
            }
        })

    }

    // 支付方式
    inner class PayWayVM internal constructor(viewModel: VipVM, methodBean: VipAtResp.MethodBean) : MultiItemViewModel<VipVM>(viewModel) {
        var methodBean = MutableLiveData<VipAtResp.MethodBean>()
        var isSelect = MutableLiveData<Boolean>()
        var isWechat = MutableLiveData<Boolean>()

        init {
            this.methodBean.value = methodBean
            isSelect.value = methodBean.is_select() == 1
            // isWechat is true exactly when pay_type is 2.
            isWechat.value = methodBean.pay_type == 2
            // Preselects payId when the server flags this method.
            if (methodBean.is_select() == 1) {
                payId = methodBean.pay_id
            }
        }

        var itemClick = BindingCommand<Any>(BindingAction {
            if (!isSelect.value!!) {
                if (FunUtils.tmp_vip == "1") {
                    // 修改支付方式
                    var index = viewModel.observableList.indexOf(this@PayWayVM)

                    // Payment rows are the last payWaySize entries of observableList, so this
                    // range clears exactly them; e.g. size 6 and payWaySize 2 clears indices 4 and
                    // 5.
                    for (i in observableList.size - payWaySize..observableList.size - 1) {
                        (observableList[i] as PayWayVM).isSelect.value = false
                    }
                    isSelect.value = true
                    payId = methodBean.pay_id
                    // The index here is above productSize, so the recyclerView observer refreshes
                    // the payment section.
                    notifyDataChange.value = index
                } else {
                    // 修改支付方式
                    var index = viewModel.observablePayWayList.indexOf(this@PayWayVM)
                    // Clears every standalone payment row before marking this one.
                    for (i in 0 .. observablePayWayList.size - 1){
                        (observablePayWayList[i] as PayWayVM).isSelect.value = false
                    }
                    isSelect.value = true
                    payId = methodBean.pay_id
                    notifyPayDataChange.value = index
                }
            }
        })

    }


    /**
     * Clickable span that opens its URL in WebsiteAt under the given title.
     */
    inner class AgreementLinkSpan
        internal constructor(//链接地址
        private val url: String, //页面标题
        private val title: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            WebsiteAt.start(widget.context, url, title)
        }

        // Because super is not called, ClickableSpan's default link color and underline are not
        // applied; the ForegroundColorSpan over the same range supplies the color.
        override fun updateDrawState(ds: TextPaint) {
            // 去掉下划线
            ds.isUnderlineText = false
        }
    }

    /**
     * itemType values read by itemBinding to pick row layouts.
     */
    companion object {
        const val PRODUCT = "product"
        const val PAY_WAY = "pay_way"
        const val DIVIDER = "divider"
    }
}
