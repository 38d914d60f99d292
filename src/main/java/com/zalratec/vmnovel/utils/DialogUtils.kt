/*
 * Builds the app's AlertDialog prompts, most through builder() for title and message, then
 * attaches buttons that start pages, write preferences, post events or call the server. Each
 * dialog is shown at once and no handle is returned. Results leave only by side effects: SPUtils
 * keys (AGREE_PRIVATE, autoTurnPageTime), RxBus events (PrivateEvent, CommentEvent), EventBus
 * (AutoTurnPageEvent) and the user info saved after the VIP check.
 */
package com.zalratec.vmnovel.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.config.AgreementLinks
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.AutoTurnPageEvent
import com.zalratec.vmnovel.data.entity.CommentAddResp
import com.zalratec.vmnovel.data.entity.CommentEvent
import com.zalratec.vmnovel.data.entity.PrivateEvent
import com.zalratec.vmnovel.data.entity.UserInfoResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.rx.bus.RxBus
import com.zalratec.vmnovel.ui.activity.detail.DetailAt
import com.zalratec.vmnovel.ui.activity.videoad.RewardVideoActivity
import com.zalratec.vmnovel.ui.activity.website.WebsiteAt
import com.zalratec.vmnovel.utils.manager.UserManager
import org.greenrobot.eventbus.EventBus

/** The app's small dialogs. */
object DialogUtils {
    private fun builder(context: Context, title: String?, msg: CharSequence?) =
        AlertDialog.Builder(context).setTitle(title).setMessage(msg)

    @JvmStatic
    fun showCommonDialog(activity: Activity, title: String, msg: String, onOk: DialogInterface.OnClickListener) {
        // The cancel button has a null listener, so it only closes the dialog.
        builder(activity, title, msg).setPositiveButton("确定", onOk).setNegativeButton("取消", null).show()
    }

    /** First start: the user must accept the agreements (AGREE_PRIVATE) or the app closes. */
    @JvmStatic
    fun showPrivacyDialog(activity: Activity) {
        val user = "《用户协议》"
        val privacy = "《隐私政策》"
        // Both labels are found by indexOf in this text, so each must appear in it exactly as
        // written.
        val text = "欢迎使用" + activity.getString(R.string.APP_NAME) + "！请阅读并同意" + user + "和" + privacy + "后开始使用。"
        val span = SpannableString(text)
        // Each span covers its label; e.g. a 6-character label starting at index 10 spans 10 to
        // 16, and a tap opens WebsiteAt with that url and title.
        fun link(label: String, url: String, title: String) = span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = WebsiteAt.start(activity, url, title)
        }, text.indexOf(label), text.indexOf(label) + label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        link(user, AgreementLinks.userAgreementUrl(), "用户协议")
        link(privacy, AgreementLinks.privacyPolicyUrl(), "隐私政策")
        // Not cancellable, so back cannot skip the choice; only the two buttons close it.
        val dialog = builder(activity, "用户协议和隐私政策", span).setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                SPUtils.getInstance().put("AGREE_PRIVATE", true)
                // The flag is stored before PrivateEvent goes out, so subscribers that read it see
                // true.
                RxBus.getDefault().post(PrivateEvent())
            }
            .setNegativeButton("不同意") { _, _ -> activity.finish() }
            .show()
        // The message view exists only after show(); without LinkMovementMethod the spans draw but
        // ignore taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Asks for a rating in the app store. */
    @JvmStatic
    fun showPraiseDialog(context: Context) {
        builder(context, "给个好评", "喜欢我们的话，去应用商店给个好评吧！")
            .setPositiveButton("去好评") { _, _ ->
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    // Reached when no app handles market urls, so the tap ends in a toast instead
                    // of a crash.
                    ToastUtils.showToast("未找到应用商店")
                }
            }
            .setNegativeButton("下次再说", null).show()
    }

    @JvmStatic
    fun showInviteSuccess(context: Context, code: String) {
        builder(context, "邀请成功", "邀请码 $code 已使用成功").setPositiveButton("确定", null).show()
    }

    /** After paying outside the app: on "opened", the user info is fetched again to see the VIP state. */
    @JvmStatic
    fun showVipOpenSureDialog(activity: Activity) {
        builder(activity, "提示", "是否已成功开通VIP？")
            .setPositiveButton("已开通") { _, _ ->
                BookApi.getInstance().getUserInfo().subscribe(object : ResultObserver<UserInfoResp>() {
                    override fun getClassType() = UserInfoResp::class.java
                    override fun onSuccess(t: UserInfoResp) {
                        val info = t.result
                        // A failed code or missing result leaves the saved user and XsApp.isVip
                        // unchanged, with no toast.
                        if (!FunUtils.isSuccess(t.code) || info == null) return
                        UserManager.saveUserInfo(info)
                        // Only is_vip() == 1 counts as VIP; any other value clears the flag.
                        XsApp.isVip = info.is_vip() == 1
                        ToastUtils.showToast(if (XsApp.isVip) "VIP已开通" else "暂未查询到开通记录")
                    }
                })
            }
            .setNegativeButton("未开通", null).show()
    }

    /** Shows the shelf's books; a tap opens the book's detail page. */
    @JvmStatic
    fun showShuJiaRecommendDialog(activity: Activity) {
        // Copies the shelf so the tap handler indexes the same list the rows were built from, even
        // if the shelf changes while the dialog is open.
        val books = XsApp.getInstance().getShuJiaList().toList()
        if (books.isEmpty()) return
        AlertDialog.Builder(activity).setTitle("书架推荐")
            .setItems(books.map { it.book_name ?: "" }.toTypedArray()) { _, which ->
                DetailAt.start(activity, books[which].book_id, "vip")
            }
            .setNegativeButton("关闭", null).show()
    }

    /** Offers a reward video (position [pos]) to read on without ads. */
    @JvmStatic
    fun showReadVideoDialog(activity: Activity, bookId: Int, pos: String) {
        builder(activity, "免广告阅读", "观看一段视频，即可获得免广告阅读时长")
            .setPositiveButton("看视频") { _, _ -> RewardVideoActivity.invoke(activity, pos, bookId) }
            .setNegativeButton("取消", null).show()
    }

    /**
     * The same video offer, fixed to the read-start ad position.
     */
    @JvmStatic
    fun showReadStartAdDialog(activity: Activity, bookId: Int) = showReadVideoDialog(activity, bookId, AdPostion.READ_START_DOUBLE_AD)

    /** While pages turn by themselves: pick the seconds per page, or stop (AutoTurnPageEvent(0)). */
    @JvmStatic
    fun showAutoTurnPageDialog(activity: Activity) {
        // Index-aligned with the row labels; e.g. the second row stores 20.
        val seconds = intArrayOf(10, 20, 30)
        AlertDialog.Builder(activity).setTitle("自动翻页")
            .setItems(seconds.map { "每页${it}秒" }.toTypedArray()) { _, which ->
                SPUtils.getInstance().put("autoTurnPageTime", seconds[which])
            }
            .setNegativeButton("退出自动翻页") { _, _ -> EventBus.getDefault().post(AutoTurnPageEvent(0)) }
            .show()
    }

    /** Writes a comment with the stars picked (score out of 10 = stars * 2); the new comment goes out as CommentEvent. */
    @JvmStatic
    fun showCommentDialog(context: Context, bookId: Int, score: Int) {
        val input = EditText(context).apply { hint = "说说你的看法" }
        // The positive button gets a null listener here and its own listener after show(). That
        // replaces the default click-then-dismiss, so the dialog stays open on empty input or a
        // failed post.
        val dialog = builder(context, "发表评论", null).setView(input)
            .setPositiveButton("发表", null).setNegativeButton("取消", null).show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Trimmed, so input of only whitespace counts as empty.
            val content = input.text.toString().trim()
            if (content.isEmpty()) {
                ToastUtils.showToast("请输入评论内容")
                return@setOnClickListener
            }
            BookApi.getInstance().postComment(bookId, score * 2, content).subscribe(object : ResultObserver<CommentAddResp>() {
                override fun getClassType() = CommentAddResp::class.java
                override fun onSuccess(t: CommentAddResp) {
                    val comment = t.result
                    // Success needs both a 200 code and a returned comment; otherwise the server
                    // message is toasted and the dialog stays open for another try.
                    if (FunUtils.isSuccess(t.code) && comment != null) {
                        RxBus.getDefault().post(CommentEvent(comment))
                        ToastUtils.showToast("评论成功")
                        dialog.dismiss()
                    } else ToastUtils.showToast(t.message)
                }

                // Request failures show their reason and also leave the dialog open.
                override fun onFail(reason: String) = ToastUtils.showToast(reason)
            })
        }
    }
}
