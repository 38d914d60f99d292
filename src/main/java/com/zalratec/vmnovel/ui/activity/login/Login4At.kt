/*
 * Drives a screen that switches between a bind mode and a login mode, which share one phone field,
 * one password field and one submit button. The submit button's label is the only record of which
 * mode is active. The tvLogin and tvRegister taps rewrite that label, clearInput reads it to
 * choose the hints, and the submit tap reads it to send the fields to login or to bind on the view
 * model. initData wires the listeners first and then fires a tap to set the starting mode. Every
 * value emitted by the view model's isLogin wipes both fields.
 */
package com.zalratec.vmnovel.ui.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.KeyboardUtils
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.databinding.Login4Binding
import com.zalratec.vmnovel.mvvmhabit.base.BaseAt
import com.zalratec.vmnovel.utils.FunUtils
import com.zalratec.vmnovel.utils.manager.PrefsManager
import com.zalratec.vmnovel.utils.manager.UserManager
import java.util.HashMap

/**活动简洁代码风格，以下即为活动显示内容，其中的控件为子控件，参考布局文件中的id即可填充*/
class Login4At : BaseAt<Login4Binding, LoginViewModel>(), View.OnClickListener {
    override fun getPageName(): String {
        return "登录页面"
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.at_login_4
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.mLoginBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.mLoginBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRegister).setOnClickListener(this)
        // This click only reaches onClick because the listener was set just above; it makes bind
        // mode the default before the saved login type is checked.
        findViewById<TextView>(R.id.tvRegister).performClick()
        if (UserManager.isLogin()) {
            FunUtils.syncShuJia(null)
        }
        // A saved login_type of 1 switches the screen to login mode; any other value leaves the
        // bind mode set by the click above.
        if (PrefsManager.getLoginInfo().login_type==1)  onClick(findViewById<TextView>(R.id.tvLogin))
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // The Boolean is ignored, so both true and false emissions clear the fields and reset the
        // hints.
        viewModel.getIsLogin().observe(this, Observer<Boolean> { isLogin ->
            clearInput()
        })
    }

    fun clearInput() {
        findViewById<EditText>(R.id.mTelEt).text = Editable.Factory.getInstance().newEditable("")
        findViewById<EditText>(R.id.mCodeEt).text = Editable.Factory.getInstance().newEditable("")
        // The hints depend on the button label, so both tab branches rewrite the label before they
        // call this.
        if (findViewById<TextView>(R.id.mLoginBtn).text=="绑定") {
            findViewById<EditText>(R.id.mTelEt).hint = "请输入绑定的手机号"
            findViewById<EditText>(R.id.mCodeEt).hint = "请输入绑定的密码"
        }else {
            findViewById<EditText>(R.id.mTelEt).hint = "请输入登录的手机号"
            findViewById<EditText>(R.id.mCodeEt).hint = "请输入登录的密码"
        }
    }

    override fun initParam() {
        ImmersionBar.with(this).reset().statusBarDarkFont(false).init()
    }

    override fun onClick(view: View?) {
        if (view == findViewById<TextView>(R.id.mLoginBtn)) {
            // Nothing is sent when checkInput rejects the two fields; otherwise the raw field text
            // goes under the keys account and password.
            if (viewModel.checkInput(findViewById<EditText>(R.id.mTelEt), findViewById<EditText>(R.id.mCodeEt))) {
                var params=HashMap<String,String>()
                params.put("account",findViewById<EditText>(R.id.mTelEt).text.toString())
                params.put("password",findViewById<EditText>(R.id.mCodeEt).text.toString())
                // Only the exact label 登录 routes the map to login; any other label, such as 绑定,
                // routes it to bind.
                if (findViewById<TextView>(R.id.mLoginBtn).text.toString() == "登录") viewModel.login(params)
                else viewModel.bind(params)

            }
        } else if (view == findViewById<ImageView>(R.id.mLoginBack)) {
            // The soft keyboard is hidden before the screen closes.
            KeyboardUtils.hideSoftInput(this)
            finish()
        } else if (view == findViewById<TextView>(R.id.tvLogin)) {
            // The selected tab gets size 22f and the primary colour, and the other tab drops to
            // 20f with common_h4.
            findViewById<TextView>(R.id.tvLogin).textSize=22f
            findViewById<TextView>(R.id.tvLogin).setTextColor(getResColor(R.color.colorPrimary))
            findViewById<TextView>(R.id.tvRegister).textSize=20f
            findViewById<TextView>(R.id.tvRegister).setTextColor(getResColor(R.color.common_h4))
            findViewById<TextView>(R.id.mLoginBtn).text="登录"
            clearInput()
        } else if (view == findViewById<TextView>(R.id.tvRegister)) {
            findViewById<TextView>(R.id.tvRegister).textSize=22f
            findViewById<TextView>(R.id.tvRegister).setTextColor(getResColor(R.color.colorPrimary))
            findViewById<TextView>(R.id.tvLogin).textSize=20f
            findViewById<TextView>(R.id.tvLogin).setTextColor(getResColor(R.color.common_h4))
            findViewById<TextView>(R.id.mLoginBtn).text="绑定"
            clearInput()
        }
    }

    companion object Login4AtLauncher {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            if (null != context) context.startActivity(Intent(context, Login4At::class.java))
        }
    }
}
