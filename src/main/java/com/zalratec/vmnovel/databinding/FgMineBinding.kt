package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.Observable
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.mvvmhabit.binding.Binder
import com.zalratec.vmnovel.ui.activity.main.mine.MineItemView
import com.zalratec.vmnovel.ui.activity.main.mine.MineViewModel

/** Hand-written binding for fg_mine.xml: every row and text of the Mine page to MineViewModel. */
class FgMineBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<MineViewModel>(bindingComponent, root) {
    private fun tv(id: Int): TextView = root.findViewById(id)
    private fun item(id: Int): MineItemView = root.findViewById(id)
    @JvmField val mineHeader: View = root.findViewById(R.id.mineHeader)
    @JvmField val tvNick = tv(R.id.tvNick)
    @JvmField val tvUserId = tv(R.id.tvUserId)
    @JvmField val tvAccount = tv(R.id.tvAccount)
    @JvmField val tvCoin = tv(R.id.tvCoin)
    @JvmField val tvCoinVip = tv(R.id.tvCoinVip)
    @JvmField val tvVip = tv(R.id.tvVip)
    @JvmField val tvVipExpire = tv(R.id.tvVipExpire)
    @JvmField val tvMad = tv(R.id.tvMad)
    @JvmField val itemVip = item(R.id.itemVip)
    @JvmField val itemInvite = item(R.id.itemInvite)
    @JvmField val itemCode = item(R.id.itemCode)
    @JvmField val itemShare = item(R.id.itemShare)
    @JvmField val itemHistory = item(R.id.itemHistory)
    @JvmField val itemAudioHistory = item(R.id.itemAudioHistory)
    @JvmField val itemWorks = item(R.id.itemWorks)
    @JvmField val itemBookCache = item(R.id.itemBookCache)
    @JvmField val itemOrder = item(R.id.itemOrder)
    @JvmField val itemPrefs = item(R.id.itemPrefs)
    @JvmField val itemFeedback = item(R.id.itemFeedback)
    @JvmField val itemPraise = item(R.id.itemPraise)
    @JvmField val itemQQ = item(R.id.itemQQ)
    @JvmField val itemClear = item(R.id.itemClear)
    @JvmField val itemGame = item(R.id.itemGame)
    @JvmField val itemSet = item(R.id.itemSet)

    override fun bind(vm: MineViewModel) {
        Binder.click(mineHeader, vm.commandLogin)
        Binder.text(tvUserId, vm.userId)
        Binder.text(tvAccount, vm.userAccount)
        Binder.visible(tvAccount, vm.isLoggedIn)
        Binder.text(tvCoin, vm.mineCoin)
        Binder.view(tvCoin, vm.viewCoin)
        Binder.visibility(tvCoinVip, vm.coinVip)
        Binder.visible(tvVip, vm.isVip)
        Binder.text(tvVipExpire, vm.vip_expire)
        Binder.view(tvVipExpire, vm.viewVip2)
        Binder.text(tvMad, vm.madstr)
        val nick = { tvNick.text = vm.userInfo.get()?.nickname ?: "" }
        nick()
        vm.userInfo.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) = nick()
        })
        Binder.click(itemVip, vm.commandVip)
        Binder.view(itemVip, vm.viewVip)
        Binder.click(itemInvite, vm.commandInvite)
        Binder.text(itemInvite.descView, vm.inviteCountText)
        Binder.click(itemCode, vm.commandCodeDg)
        Binder.view(itemCode, vm.viewCode)
        Binder.click(itemShare, vm.commandShareDg)
        Binder.view(itemShare, vm.viewShare)
        Binder.click(itemHistory, vm.commandHistory)
        Binder.click(itemAudioHistory, vm.commandAudioHistory)
        Binder.click(itemWorks, vm.commandWorks)
        Binder.click(itemBookCache, vm.commandBookCache)
        Binder.view(itemBookCache, vm.viewCache)
        Binder.click(itemOrder, vm.commandOrder)
        Binder.view(itemOrder, vm.viewOrder)
        Binder.click(itemPrefs, vm.commandPrefs)
        Binder.click(itemFeedback, vm.commandFeedback)
        Binder.click(itemPraise, vm.commandPraiseDg)
        Binder.view(itemPraise, vm.viewPraise)
        Binder.click(itemQQ, vm.commandQQGroup)
        Binder.click(itemClear, vm.onClearCatchClickCommand)
        Binder.click(itemGame, vm.commandXWGame)
        Binder.view(itemGame, vm.viewXWGame)
        Binder.click(itemSet, vm.commandSet)
    }
}
