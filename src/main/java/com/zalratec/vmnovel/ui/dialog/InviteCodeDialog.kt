/*
 * Lets the user type an invite code into a dimmed, untitled dialog and submits it to the server.
 * The confirm button validates the text locally and only then calls checkCode. checkCode posts the
 * code through BookApi and handles the reply in a ResultObserver. The close icon, the cancel
 * button and a touch outside the dialog all dismiss it without sending any request.
 */
package com.zalratec.vmnovel.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.data.entity.BaseBean
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.utils.DialogUtils
import com.zalratec.vmnovel.utils.FunUtils

class InviteCodeDialog(val mContext: Context) : Dialog(mContext) {

    /**
     * A stored invite code and the success dialog happen only when the server reports success;
     * otherwise the server message is passed to ToastUtils.showShort.
     */
    private fun checkCode(code: String) {
        BookApi.getInstance().postCode(code)
                .subscribe(object : ResultObserver<BaseBean>() {
                    override fun onSuccess(t: BaseBean) {
                        super.onSuccess(t)

                        if (FunUtils.isSuccess(t.code)) {
                            dismiss()
                            SPUtils.getInstance().put("inviteCode", code)
                            DialogUtils.showInviteSuccess(mContext, code)
                        } else {
                            ToastUtils.showShort(t.message)
                        }

                    }

                    // Whenever onFinish runs, it dismisses the dialog regardless of its arguments,
                    // so a rejected code also closes the dialog and the toast is the user's only
                    // feedback.
                    override fun onFinish(success: Boolean, bean: BaseBean?, error: Throwable?) {
                        super.onFinish(success, bean, error)

                        dismiss()

                    }

                    override fun getClassType(): Class<BaseBean> {
                        return BaseBean::class.java
                    }

                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dg_invite_code_input)
        // The transparent background lets the layout draw its own shape, and a dimAmount of 0.6
        // darkens the screen behind the dialog while FLAG_DIM_BEHIND is set.
        val dialogWindow = this.window
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
            val lp = dialogWindow.attributes
            lp.dimAmount = 0.6f
            dialogWindow.attributes = lp
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        setCanceledOnTouchOutside(true)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tvSure).setOnClickListener {

            val code = findViewById<EditText>(R.id.etCode).text.toString()
            // Empty text and text shorter than 6 characters get different toasts; only 6 or more
            // characters, such as "AB12CD", reach checkCode. Length counts raw characters, so
            // spaces are included.
            if (!TextUtils.isEmpty(code)) {
                if (code.length >= 6) {
                    checkCode(code)
                } else {
                    ToastUtils.showShort("请输入完整的邀请码")
                }

            } else {
                ToastUtils.showShort("请输入邀请码")
            }


        }

    }

    override fun show() {
        super.show()

    }
}
