/*
 * Backs the settings screen. Binding commands, built in init, open agreement, help and about
 * pages, start the version check, clear the image cache, log out, and reveal diagnostic text. For
 * logout, the command makes the tapped view unclickable and calls apiLogout. apiLogout then makes
 * that view clickable again in both onFinish and onError, so the button cannot send two requests
 * while one is pending. clickList and currentIndex hold tap timestamps between clicks of the user
 * id view.
 */
package com.zalratec.vmnovel.ui.activity.settings

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.databinding.ObservableField
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalratec.vmnovel.BuildConfig
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.app.version.update.VersionUpdater
import com.zalratec.vmnovel.config.AgreementLinks
import com.zalratec.vmnovel.data.entity.OpenStatus
import com.zalratec.vmnovel.data.entity.RegisterResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingCommand
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingConsumer
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.ui.activity.about.AboutUsAt
import com.zalratec.vmnovel.ui.activity.logout.LogOutAt
import com.zalratec.vmnovel.ui.activity.website.WebsiteAt
import com.zalratec.vmnovel.ui.commonViews.loading.CustomDg
import com.zalratec.vmnovel.utils.DialogUtils
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.GlideCatchUtil
import com.zalratec.vmnovel.utils.manager.EventManager
import com.zalratec.vmnovel.utils.manager.UserManager
import java.text.SimpleDateFormat

class SettingViewModel(application: Application) : BaseViewModel<BaseModel>(application) {
    lateinit var dialog: CustomDg
    var selfView: ObservableField<String> = ObservableField("view")
    var isThrottleFirst: Boolean = true

    /**
     * Shows the loading dialog, sends the logout request, and updates the passed view from the
     * result. The caller has already made that view unclickable.
     */
    fun apiLogout(textView: TextView) {
        showDialog()
        BookApi.getInstance().logout().subscribe(object : ResultObserver<RegisterResp>() {
            override fun onFinish(isSuccess: Boolean, resp: RegisterResp?, msg: Throwable?) {
                super.onFinish(isSuccess, resp, msg)
                dismissDialog()

                // On a success code, the returned login_info is stored through
                // UserManager.userLogin and a login event with true is posted, so listeners
                // refresh with the returned session. Cost chapters are then fetched again. On any
                // other code, the server message is shown.
                if (FunUtils.isSuccess(resp?.code)) {
                    UserManager.userLogin(resp?.result?.login_info)
                    EventManager.postLoginEvent(true)
                    resp?.result?.login_info?.token
                    ToastUtils.showShort("退出登录")

                    FunUtils.apiGetCostChapters()
                } else {
                    ToastUtils.showShort(resp?.message)
                }
                // The view is hidden only on a success code, so a failed logout leaves the button
                // visible for another try.
                textView.visibility = if (FunUtils.isSuccess(resp?.code)) View.GONE else View.VISIBLE
                textView.isClickable = true
            }
            // No response exists on this path, so a fixed failure toast is shown instead of a
            // server message.
            override fun onError(e: Throwable?) {
                super.onError(e)
                textView.isClickable = true
                ToastUtils.showShort("退出失败")
            }

            // Tells ResultObserver which class to parse the response into.
            override fun getClassType(): Class<RegisterResp> {
                return RegisterResp::class.java
            }
        })
    }

    lateinit var onYHXYClickCommand: BindingCommand<View>
    lateinit var onYSQXYClickCommand: BindingCommand<View>
    lateinit var viewUserProtocal: BindingCommand<View>
    lateinit var viewPrivateProtocal: BindingCommand<View>
    lateinit var viewVipProtocal: BindingCommand<View>
    lateinit var onZXZHClickCommand: BindingCommand<View>
    lateinit var onBQSMClickCommand: BindingCommand<View>
    lateinit var onHelpClickCommand: BindingCommand<View>
    lateinit var onClearCatchClickCommand: BindingCommand<View>
    lateinit var onVersionCodeClickCommand: BindingCommand<View>
    lateinit var onAboutClickCommand: BindingCommand<View>
    lateinit var onUserIdClickCommand: BindingCommand<View>
    lateinit var onLogoutClickCommand: BindingCommand<View>

    /**
     * Each command receives the bound View. Most of them open a page only when that view's context
     * is an Activity; with any other context the tap does nothing.
     */
    init {
        onZXZHClickCommand = BindingCommand(BindingConsumer {
            if (it.context is Activity) {
                it.context.startActivity(Intent(it.context, LogOutAt::class.java))
            }
        })

        onYHXYClickCommand = BindingCommand(BindingConsumer {
            val context = it.context
            if (context is Activity) {
                WebsiteAt.start(context, AgreementLinks.userAgreementUrl(), "用户协议")
            }
        })
        
        onYSQXYClickCommand = BindingCommand(BindingConsumer {
            val context = it.context
            if (context is Activity) {
                WebsiteAt.start(context, AgreementLinks.privacyPolicyUrl(), "隐私政策")
            }
        })

        // This row and the private protocol row are visible only when the app pay type is 1; any
        // other value hides them.
        viewUserProtocal = BindingCommand(BindingConsumer {
            it.visibility = if (FunUtils.getAppPayType() == 1) View.VISIBLE else View.GONE
        })
        viewPrivateProtocal = BindingCommand(BindingConsumer {
            it.visibility = if (FunUtils.getAppPayType() == 1) View.VISIBLE else View.GONE
        })
        // The VIP row is hidden whatever the pay type returns.
        viewVipProtocal = BindingCommand(BindingConsumer {
            FunUtils.getAppPayType()
            it.visibility = View.GONE
        })
        
        onBQSMClickCommand = BindingCommand(BindingConsumer {
            val context = it.context
            if (context is Activity) {
                WebsiteAt.start(context, AgreementLinks.memberAgreementUrl(), "会员协议 ")
            }
        })
        
        onHelpClickCommand = BindingCommand(BindingConsumer {
            val context = it.context
            if (context is Activity) {
                WebsiteAt.start(context, FunUtils.getResourceString(R.string.HELP_URL), "帮助")
            }
        })
        
        // Asks for confirmation first; nothing is cleared if the dialog is not confirmed.
        onClearCatchClickCommand = BindingCommand(BindingConsumer {
            val context = it.context
            if (context is Activity) {
                DialogUtils.showCommonDialog(context, "提示", "确认清除缓存？", {
                    dialog, i ->
                    GlideCatchUtil.getInstance().clearDiskCache()
                    // Inside the dialog callback, `it` still means the tapped view, because the
                    // callback names its own parameters. Its description is refreshed with the
                    // cache size after clearing.
                    if (it is SettingsItemView){
                        it.desc = GlideCatchUtil.getInstance().cacheSize
                    }
                    ToastUtils.showShort("缓存已清理")
                    dialog.dismiss()
                })
            }
        })

        onVersionCodeClickCommand = BindingCommand(BindingConsumer {
            val context = it.context
            if (context is Activity) {
                VersionUpdater.check(context, true)
            }
        })
        onAboutClickCommand = BindingCommand(BindingConsumer {
            // Starts the page with whatever context the view holds, without the Activity check the
            // other commands use.
            it.context.startActivity(Intent(it.context, AboutUsAt::class.java))
        })

        // Five taps within SHOW_TIME replace the text with diagnostic info
        onUserIdClickCommand = BindingCommand(BindingConsumer {
            // Each tap appends a timestamp before the check, so currentIndex equals the index of
            // the newest entry. The check needs at least six entries. On the sixth tap
            // currentIndex is 5, and entries 1 to 5 are compared. For example, taps at 100, 400,
            // 700, 1000 and 1300 ms span 1200 ms, which is under SHOW_TIME, so the text is
            // replaced.
            if (it is TextView) {
                clickList.add(System.currentTimeMillis())
                if (currentIndex > 4) {
                    var currentMills = clickList[currentIndex]
                    var previousMills = clickList[currentIndex - 4]
                    if (currentMills - previousMills < SHOW_TIME) {

                        // A freeTime above 100000000 is treated as seconds since the epoch and
                        // multiplied by 1000 for formatting. Smaller values are printed as the raw
                        // number.
                        val freeTimeText = if (XsApp.getInstance().freeTime > 100000000) {
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(XsApp.getInstance().freeTime * 1000)
                        } else {
                            XsApp.getInstance().freeTime.toString()
                        }
                        
                        val readStartAdExpiry = SPUtils.getInstance().getLong("readStartAd")
                        // The stored value is compared as milliseconds; an expiry that has already
                        // passed shows as empty.
                        val readStartAdDate = if (readStartAdExpiry >= System.currentTimeMillis()) {
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(readStartAdExpiry)
                        } else {
                            ""
                        }
                        // Integer division, so a stored 2500 shows as 2.
                        val readStartAdRemaining = SPUtils.getInstance().getInt("readStartAdRealReadTime")/1000

                        var sb = "用户id："+ UserManager.getUid()+"  \n"+
                                "appId："+ FunUtils.getAppID() +"  \n"+
                                "设备号："+ BookApi.getDeviceId() +"\n"+
                                "渠道标识："+ XsApp.getInstance().getChannelName() +"  \n"+
                                "版本号："+ AppUtils.getAppVersionName() +"  \n"+
                                "系统版本："+ Build.VERSION.RELEASE +"\n"+
                                "app类型："+ XsApp.getInstance().getSysInitBean()?.sys_conf?.app_pay_type +"\n"+
                                "剩余广告时长："+ freeTimeText + "\n"+
                                "初始化："+ FunUtils.getAppInitInfo()+"\n"+
                                "阅读开始免时长："+ readStartAdDate+"\n"+
                                "真实开始阅读免广告剩余时长/秒"+ FunUtils.checkOpenStatus(OpenStatus.REAL_READTIME)+
                                '：'+readStartAdRemaining+" \n"+
                                "BuildConfig："+ BuildConfig.DEBUG
                        it.text = sb
                        // After the info is shown, the list and index reset and the click listener
                        // is removed, so later taps leave the text as it is.
                        clickList.clear()
                        currentIndex = 0
                        it.setOnClickListener(null)
                    }
                }
                currentIndex++

                if (currentIndex > 500) {
                    clickList.clear()
                    currentIndex = 0
                }
            }
        })

        // Blocks repeat taps before the request starts, and apiLogout restores clickability when
        // it finishes. If the view is not a TextView, no request is sent.
        onLogoutClickCommand = BindingCommand(BindingConsumer {
            showDialog()
            it.isClickable = false
            if (it is TextView) {
                apiLogout(it)
            } 
        })
    }
    /**
     * These properties are initialized after the init block runs. The init lambdas read them only
     * when a click happens, which is after construction has finished.
     */
    val clickList: ArrayList<Long> = ArrayList()
    var currentIndex = 0
    /**
     * Window for the five counted taps, in milliseconds.
     */
    val SHOW_TIME = 2000L
}
