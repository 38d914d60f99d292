package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.mvvmhabit.binding.Binder
import com.zalratec.vmnovel.ui.activity.vip.VipVM
import com.zalratec.vmnovel.ui.commonViews.TitleView

/** The VIP page (at_vip: one list; at_vip2/3/4: product, coupon and pay-way lists). */
open class VipPageBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<VipVM>(bindingComponent, root) {
    @JvmField val ivBack: View? = root.findViewById(R.id.ivBack)
    @JvmField val tvService: View = root.findViewById(R.id.tvService)
    @JvmField val tvCostRecord: View = root.findViewById(R.id.tvCostRecord)
    @JvmField val llVipEntry: View = root.findViewById(R.id.llVipEntry)
    @JvmField val ivVipBadge: View = root.findViewById(R.id.ivVipBadge)
    @JvmField val tvVipTip: TextView = root.findViewById(R.id.tvVipTip)
    @JvmField val tvExpire: TextView = root.findViewById(R.id.tvExpire)
    @JvmField val tvCoin: TextView = root.findViewById(R.id.tvCoin)
    @JvmField val tvHour: TextView = root.findViewById(R.id.tvHour)
    @JvmField val tvMinute: TextView = root.findViewById(R.id.tvMinute)
    @JvmField val tvSecond: TextView = root.findViewById(R.id.tvSecond)
    @JvmField val rvVip: RecyclerView? = root.findViewById(R.id.rvVip)
    @JvmField val rvProduct: RecyclerView? = root.findViewById(R.id.rvProduct)
    @JvmField val rvCoupons: RecyclerView? = root.findViewById(R.id.rvCoupons)
    @JvmField val rvPayWay: RecyclerView? = root.findViewById(R.id.rvPayWay)
    @JvmField val tvProtocol: TextView = root.findViewById(R.id.tvProtocol)
    @JvmField val tvTotalPrice: TextView = root.findViewById(R.id.tvTotalPrice)
    @JvmField val tvBuy: TextView = root.findViewById(R.id.tvBuy)

    override fun bind(vm: VipVM) {
        ivBack?.let { Binder.click(it, vm.backClickCommand) }
        Binder.click(tvService, vm.contactServiceClickCommand)
        Binder.click(tvCostRecord, vm.costChaptersCommand)
        Binder.view(llVipEntry, vm.viewVip)
        Binder.visible(ivVipBadge, vm.isVip)
        Binder.text(tvVipTip, vm.vipTip)
        Binder.text(tvExpire, vm.isExpireData)
        Binder.text(tvCoin, vm.mineCoin)
        Binder.text(tvHour, vm.hour)
        Binder.text(tvMinute, vm.minite)
        Binder.text(tvSecond, vm.second)
        rvVip?.let { Binder.items(it, vm.itemBinding, vm.observableList); Binder.view(it, vm.recyclerView) }
        rvProduct?.let { Binder.items(it, vm.itemProductBinding, vm.observableProductList); Binder.view(it, vm.recyclerViewProduct) }
        rvCoupons?.let { Binder.items(it, vm.itemCouponsBinding, vm.observableCouponsList) }
        rvPayWay?.let { Binder.items(it, vm.itemPayWayBinding, vm.observablePayWayList); Binder.view(it, vm.recyclerViewPay) }
        Binder.view(tvProtocol, vm.protocolView)
        Binder.text(tvTotalPrice, vm.totalPrice)
        Binder.text(tvBuy, vm.vipTipButton)
        Binder.click(tvBuy, vm.buyCommand)
    }
}

class VipAtBinding(c: DataBindingComponent?, root: View) : VipPageBinding(c, root)
class AtVip2Binding(c: DataBindingComponent?, root: View) : VipPageBinding(c, root)
class AtVip3Binding(c: DataBindingComponent?, root: View) : VipPageBinding(c, root)
class AtVip4Binding(c: DataBindingComponent?, root: View) : VipPageBinding(c, root) {
    @JvmField val titleBar: TitleView = root.findViewById(R.id.titleBar)
}

/** A product row (it_vipat_product, 2, 3, 4). */
open class VipProductBinding(c: DataBindingComponent?, root: View) : VmBinding<VipVM.ProductVM>(c, root) {
    @JvmField val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    @JvmField val tvSubhead: TextView = root.findViewById(R.id.tvSubhead)
    @JvmField val tvPrice: TextView = root.findViewById(R.id.tvPrice)
    @JvmField val tvOldPrice: TextView = root.findViewById(R.id.tvOldPrice)
    @JvmField val tvDailyPrice: TextView = root.findViewById(R.id.tvDailyPrice)
    @JvmField val tvFire: View = root.findViewById(R.id.tvFire)

    override fun bind(vm: VipVM.ProductVM) {
        tvTitle.text = vm.productBean.value?.title
        tvSubhead.text = vm.productBean.value?.subhead
        Binder.liveVisibility(owner, tvSubhead, vm.isShowSubHead)
        Binder.liveText(owner, tvPrice, vm.price)
        Binder.liveText(owner, tvOldPrice, vm.old_price)
        Binder.view(tvOldPrice, vm.currentView)
        Binder.liveText(owner, tvDailyPrice, vm.dailyPrice)
        Binder.liveVisibility(owner, tvFire, vm.showFire)
        Binder.liveSelected(owner, root, vm.isSelect)
        Binder.click(root, vm.itemClick)
    }
}

class ItVipatProductBinding(c: DataBindingComponent?, root: View) : VipProductBinding(c, root)
class ItVipatProduct2Binding(c: DataBindingComponent?, root: View) : VipProductBinding(c, root)
class ItVipatProduct3Binding(c: DataBindingComponent?, root: View) : VipProductBinding(c, root)
class ItVipatProduct4Binding(c: DataBindingComponent?, root: View) : VipProductBinding(c, root)

class ItVipatCouponsBinding(c: DataBindingComponent?, root: View) : VmBinding<VipVM.CouponsVM>(c, root) {
    @JvmField val tvTicket: TextView = root.findViewById(R.id.tvTicket)

    override fun bind(vm: VipVM.CouponsVM) {
        tvTicket.text = vm.productBean.ticket_name
        root.visibility = if (vm.isShowItem.value == true) View.VISIBLE else View.GONE
        Binder.liveSelected(owner, root, vm.isSelect)
        Binder.click(root, vm.itemClick)
    }
}

class ItVipatPayWayBinding(c: DataBindingComponent?, root: View) : VmBinding<VipVM.PayWayVM>(c, root) {
    @JvmField val tvPayIcon: View = root.findViewById(R.id.tvPayIcon)
    @JvmField val tvPayName: TextView = root.findViewById(R.id.tvPayName)
    @JvmField val tvCheck: View = root.findViewById(R.id.tvCheck)

    override fun bind(vm: VipVM.PayWayVM) {
        tvPayName.text = vm.methodBean.value?.pay_name
        Binder.liveSelected(owner, tvPayIcon, vm.isWechat)
        Binder.liveSelected(owner, tvCheck, vm.isSelect)
        Binder.click(root, vm.itemClick)
    }
}

class VmDividerLine5Binding(c: DataBindingComponent?, root: View) : VmBinding<Any>(c, root)
