package com.zalratec.vmnovel.ui.activity.login

import android.app.Application
import android.text.TextUtils
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.zalratec.vmnovel.data.entity.RegisterResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.EventManager
import com.zalratec.vmnovel.utils.manager.UserManager
import io.reactivex.Observable
import java.util.HashMap

/** View model of LoginAt / Login4At: login with an account, or bind the guest account to one. */
class LoginViewModel(application: Application) : BaseViewModel<BaseModel>(application) {
    private val isLogin = MutableLiveData<Boolean>()

    fun getIsLogin(): LiveData<Boolean> = isLogin

    fun checkInput(telEt: EditText, codeEt: EditText): Boolean {
        if (TextUtils.isEmpty(telEt.text.toString().trim())) {
            ToastUtils.showShort("请输入手机号")
            return false
        }
        if (TextUtils.isEmpty(codeEt.text.toString().trim())) {
            ToastUtils.showShort("请输入密码")
            return false
        }
        return true
    }

    fun login(params: HashMap<String, String>) = submit(BookApi.getInstance().login(params), "登录成功")

    fun bind(params: HashMap<String, String>) = submit(BookApi.getInstance().bind(params), "绑定成功")

    private fun submit(call: Observable<String>, successText: String) {
        showDialog()
        call.subscribe(object : ResultObserver<RegisterResp>() {
            override fun getClassType(): Class<RegisterResp> = RegisterResp::class.java

            override fun onSuccess(t: RegisterResp) {
                if (FunUtils.isSuccess(t.code)) {
                    UserManager.userLogin(t.result?.login_info)
                    UserManager.saveUserInfo(t.result?.user_info)
                    EventManager.postLoginEvent(true)
                    FunUtils.apiGetCostChapters()
                    isLogin.value = true
                    showMessage(successText)
                    finish()
                } else {
                    showMessage(t.message)
                }
            }

            override fun onFail(reason: String) {
                showMessage(reason)
            }

            override fun onFinish(success: Boolean, resp: RegisterResp?, e: Throwable?) {
                dismissDialog()
            }
        })
    }
}
