/*
 * Keeps process-wide state in one object: page style strings and the app id copied by
 * applySysInit, plus a set of bought chapters refreshed by apiGetCostChapters. Ad slot lookups
 * read the ad list on XsApp's start-up bean on every call, so they see whatever AdInfoObserver
 * last stored. Shelf calls update XsApp's shelf list and post UpdateBookFlagEvent on success, then
 * report 1 or 0 through SJCallBack. This object's own state lives only in memory and starts null
 * or empty.
 */
package com.zalratec.vmnovel.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.SPUtils
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.data.entity.BaseBean
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.data.entity.BoughtChaptersResp
import com.zalratec.vmnovel.data.entity.MultiBooksResp
import com.zalratec.vmnovel.data.entity.SysInitBean
import com.zalratec.vmnovel.data.entity.UpdateBookFlagEvent
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.ui.activity.website.WebsiteAt
import com.zalratec.vmnovel.utils.manager.PrefsManager
import java.text.DecimalFormat
import java.util.Random
import kotlin.math.ceil

/** App-wide helpers: server page styles (tmp_*), switches, ad slots, the shelf and bought chapters. */
object FunUtils {
    @JvmField var tmp_home_tab: String? = null
    @JvmField var tmp_book_rack: String? = null
    @JvmField var tmp_book_city: String? = null
    @JvmField var tmp_classify: String? = null
    @JvmField var tmp_rank: String? = null
    @JvmField var tmp_login: String? = null
    @JvmField var tmp_mine: String? = null
    @JvmField var tmp_vip: String? = null
    @JvmField var appID: String? = null
    /**
     * Two fixed decimals with DecimalFormat's default half-even rounding; e.g. 3.456 formats as
     * 3.46.
     */
    @JvmField val df = DecimalFormat("0.00")
    /**
     * Keys are "bookId-chapterId", e.g. book 12 chapter 340 gives "12-340"; empty until the first
     * successful refresh.
     */
    private val boughtChapters = HashSet<String>()

    fun interface SJCallBack {
        /** state 1: done, 0: failed. */
        fun callBack(state: Int)
    }

    /** Takes the page styles and app id from the start-up config. */
    @JvmStatic
    fun applySysInit(bean: SysInitBean?) {
        // A null bean or missing sys_conf leaves every field as it was.
        val conf = bean?.sys_conf ?: return
        tmp_home_tab = conf.tmp_home_tab
        tmp_book_rack = conf.tmp_book_rack
        tmp_book_city = conf.tmp_book_city
        tmp_classify = conf.tmp_classify
        tmp_rank = conf.tmp_rank
        tmp_login = conf.tmp_login
        tmp_mine = conf.tmp_mine
        tmp_vip = conf.tmp_vip
        appID = conf.app_id
    }

    @JvmStatic
    fun getAppID() = appID

    @JvmStatic
    fun getAppInitInfo() = "home=$tmp_home_tab rack=$tmp_book_rack city=$tmp_book_city classify=$tmp_classify " +
        "rank=$tmp_rank login=$tmp_login mine=$tmp_mine vip=$tmp_vip"

    @JvmStatic
    fun isDarkTheme() = PrefsManager.isNightModel()

    /**
     * Only exactly 200 counts, so a null code is a failure.
     */
    @JvmStatic
    fun isSuccess(code: Int?) = code == 200

    private fun conf() = XsApp.getInstance().getSysInitBean()?.sys_conf

    @JvmStatic
    fun getAppPayType() = conf()?.app_pay_type ?: 1

    @JvmStatic
    fun checkOpenStatus(status: String) = conf()?.open_status?.contains(status) == true

    @JvmStatic
    fun getAdBean(pos: String?): AdBean? = XsApp.getInstance().getSysInitBean()?.ad_list?.firstOrNull { it.position == pos }

    @JvmStatic
    fun isAdPosExist(pos: String) = getAdBean(pos) != null

    @JvmStatic
    fun isAdMerchantExist(pos: String, merchant: String) = getAdBean(pos)?.codes?.containsKey(merchant) == true

    @JvmStatic
    fun getAdMerchantCodeId(pos: String, merchant: String): String? = getAdBean(pos)?.codes?.get(merchant)

    /** The code of the slot's own merchant (sdk_id), or its tag id; "" without the slot. */
    @JvmStatic
    fun getAdMerchantCodeId(pos: String): String {
        val bean = getAdBean(pos) ?: return ""
        // sdk_id is looked up as a string key; e.g. sdk_id 3 reads codes["3"].
        return bean.codes?.get(bean.sdk_id.toString()) ?: bean.tag_id ?: ""
    }

    @JvmStatic
    fun randomIndex(size: Int) = if (size > 0) Random().nextInt(size) else 0

    @JvmStatic
    fun getResourceString(id: Int): String = XsApp.getInstance().getString(id)

    /** An app store can open this app's page (for the praise entry). */
    @JvmStatic
    fun isStoreChannelExist(): Boolean {
        val app = XsApp.getInstance()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName))
        return intent.resolveActivity(app.packageManager) != null
    }

    @JvmStatic
    fun isNotificationEnabled(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** book_is_action 1: still being written. */
    @JvmStatic
    fun setBookType(tv: TextView, bookIsAction: Int) {
        tv.text = if (bookIsAction == 1) "连载" else "完结"
    }

    @JvmStatic
    fun getDefaultFlipStyle() = 1

    /** Coins for a chapter: word_coin per 1000 words, rounded up. */
    @JvmStatic
    fun calcCoin(words: Int, wordCoin: Int) = ceil(words * wordCoin / 1000.0).toInt()

    @JvmStatic
    fun isBuyThisChapter(bookId: Int, chapterId: Int) = boughtChapters.contains("$bookId-$chapterId")

    /** Refreshes the chapters the user has bought. */
    @JvmStatic
    fun apiGetCostChapters() {
        BookApi.getInstance().getBoughtChapters().subscribe(object : ResultObserver<BoughtChaptersResp>() {
            override fun getClassType() = BoughtChaptersResp::class.java
            override fun onSuccess(t: BoughtChaptersResp) {
                if (!isSuccess(t.code)) return
                // Cleared before refilling, so chapters no longer returned drop out.
                boughtChapters.clear()
                t.result?.forEach { boughtChapters.add("${it.book_id}-${it.chapter_id}") }
            }
        })
    }

    /** Loads the shelf from the server into XsApp's shelf list. */
    @JvmStatic
    fun syncShuJia(callBack: SJCallBack?) {
        BookApi.getInstance().getShuJia().subscribe(object : ResultObserver<MultiBooksResp>() {
            override fun getClassType() = MultiBooksResp::class.java
            override fun onFinish(success: Boolean, resp: MultiBooksResp?, e: Throwable?) {
                // Needs both a transport success and a 200 code.
                val ok = success && isSuccess(resp?.code)
                if (ok) {
                    // Replaced in place, so holders of the same list object see the new contents;
                    // a null result empties it.
                    XsApp.getInstance().getShuJiaList().apply { clear(); addAll(resp?.result ?: emptyList()) }
                    RxBus.getDefault().post(UpdateBookFlagEvent())
                }
                // The callback runs on every outcome, after the list update and event on success.
                callBack?.callBack(if (ok) 1 else 0)
            }
        })
    }

    /** Adds the book to the shelf on the server and in XsApp's shelf list. */
    @JvmStatic
    fun joinShuJia(activity: Activity, book: Books.Book, from: String, callBack: SJCallBack?) {
        // Logged before the request, so attempts are counted even when the join fails.
        XsApp.getInstance().logEvent("join_shujia", "${book.book_name}-${book.book_id}-$from")
        BookApi.getInstance().joinShuJia(book.book_id).subscribe(object : ResultObserver<BaseBean>() {
            override fun getClassType() = BaseBean::class.java
            override fun onFinish(success: Boolean, resp: BaseBean?, e: Throwable?) {
                val ok = success && isSuccess(resp?.code)
                if (ok) {
                    val list = XsApp.getInstance().getShuJiaList()
                    // Inserted at the front unless contains() already finds it by Books.Book
                    // equality; a repeat join keeps the existing position.
                    if (!list.contains(book)) list.add(0, book)
                    RxBus.getDefault().post(UpdateBookFlagEvent())
                }
                // On failure the server's message is preferred, with a fixed fallback when it has
                // none.
                Toast.makeText(activity, if (ok) "已加入书架" else resp?.message ?: "加入书架失败", Toast.LENGTH_SHORT).show()
                callBack?.callBack(if (ok) 1 else 0)
            }
        })
    }

    /** Opens what an ad banner points to: jump_id 1 a book's detail page, otherwise its web address. */
    @JvmStatic
    fun bannerIntent(activity: Activity, jumpId: Int, bookId: Int, url: String?) {
        // A book jump needs a positive bookId; otherwise a non-empty url opens with an empty
        // title, and with neither nothing happens.
        if (jumpId == 1 && bookId > 0) DetailAt.start(activity, bookId, "banner")
        else if (!url.isNullOrEmpty()) WebsiteAt.start(activity, url, "")
    }

    /** Asks for the app's pass code (SP "pass_code") when one is set; the app stays locked until it matches. */
    @JvmStatic
    fun openPassCode(activity: Activity) {
        val code = SPUtils.getInstance().getString("pass_code", "")
        // No stored code means no dialog at all.
        if (code.isEmpty()) return
        val input = EditText(activity).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD }
        val dialog = AlertDialog.Builder(activity).setTitle("请输入密码").setView(input).setCancelable(false)
            .setPositiveButton("确定", null).show()
        // The listener is set after show() and replaces the default dismiss, so a wrong entry only
        // marks the field with an error; with cancel off, back cannot close the dialog either.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (input.text.toString() == code) dialog.dismiss() else input.error = "密码错误"
        }
    }
}
