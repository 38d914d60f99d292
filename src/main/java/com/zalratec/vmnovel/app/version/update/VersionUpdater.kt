/*
 * Checks for an update: ResultObserver, given VersionResp as class type, hands the checkVersion
 * reply to onSuccess, and a version_code above this build's VERSION_CODE opens a dialog whose
 * update button opens the reply's url with an ACTION_VIEW intent.
 */
package com.zalratec.vmnovel.app.version.update

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import com.zalratec.vmnovel.BuildConfig
import com.zalratec.vmnovel.data.entity.VersionResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.utils.FunUtils

/** Asks the server for the newest version; a newer one is offered in a dialog. */
object VersionUpdater {
    fun check(activity: Activity, showToast: Boolean) {
        BookApi.getInstance().checkVersion().subscribe(object : ResultObserver<VersionResp>() {
            override fun getClassType() = VersionResp::class.java
            override fun onSuccess(t: VersionResp) {
                val v = t.result
                // All three must hold: with VERSION_CODE 1, a reply of 2 shows the dialog, while
                // 1, a null result or a failed code falls to the toast branch.
                if (FunUtils.isSuccess(t.code) && v != null && v.version_code > BuildConfig.VERSION_CODE) {
                    AlertDialog.Builder(activity).setTitle("发现新版本 ${v.version_name}").setMessage(v.desc)
                        .setPositiveButton("更新") { _, _ -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(v.url))) }
                        .setNegativeButton("取消", null).show()
                } else if (showToast) {
                    ToastUtils.showShort("已是最新版本")
                }
            }
        })
    }
}
