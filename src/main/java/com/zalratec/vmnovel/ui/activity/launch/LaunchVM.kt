package com.zalratec.vmnovel.ui.activity.launch

import android.app.Application
import android.text.TextUtils
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.data.entity.AdBean
import com.zalratec.vmnovel.data.entity.AdPostion
import com.zalratec.vmnovel.data.entity.RegisterResp
import com.zalratec.vmnovel.data.entity.SysInitResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingCommand
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.UserManager

class LaunchVM(application: Application) : BaseViewModel<BaseModel>(application) {
    private val countDownValue = ObservableField(0)
    private val splashAdType = MutableLiveData<String?>()
    private var skipped = false
    val onSkipCommand = BindingCommand<Any>({ -> skipped = true })

    fun getCountDownValue() = countDownValue
    fun isSkipped() = skipped
    fun getSplashAdType(): LiveData<String?> = splashAdType
    fun getSplashAdBean(): AdBean? = FunUtils.getAdBean(AdPostion.SPLASH)

    /** The splash ad type is the sdk id of the splash slot "1"; "0" when there is none. */
    private fun emitSplashAdType() {
        splashAdType.value = getSplashAdBean()?.sdk_id?.toString() ?: "0"
    }

    /** A device without a token logs in as a guest first. */
    fun initLaunch() {
        skipped = false
        if (!TextUtils.isEmpty(PrefsManager.getUserToken())) return
        BookApi.getInstance().login(HashMap()).subscribe(object : ResultObserver<RegisterResp>() {
            override fun getClassType() = RegisterResp::class.java
            override fun onSuccess(t: RegisterResp) {
                if (!FunUtils.isSuccess(t.code)) return
                UserManager.userLogin(t.result?.login_info)
                UserManager.saveUserInfo(t.result?.user_info)
            }
        })
    }

    fun requestSysInit() {
        BookApi.getInstance().getSysInit().subscribe(object : ResultObserver<SysInitResp>() {
            override fun getClassType() = SysInitResp::class.java
            override fun onSuccess(t: SysInitResp) {
                val bean = t.result
                if (FunUtils.isSuccess(t.code) && bean != null) {
                    XsApp.getInstance().setSysInitBean(bean)
                    FunUtils.applySysInit(bean)
                }
            }

            override fun onFinish(success: Boolean, resp: SysInitResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                emitSplashAdType()
            }
        })
    }

    /** Back from the background the config is already loaded, so only the splash ad is chosen again. */
    fun loadForegroundConfig() {
        skipped = false
        emitSplashAdType()
    }
}
