/*
 * Sends a work's form fields to the server and uploads its cover image as two independent calls.
 * The cover upload only writes the returned url to act.imgUrl, shows no dialog and ignores
 * failures.
 */
package com.zalratec.vmnovel.ui.activity.works

import android.app.Application
import com.zalratec.vmnovel.data.entity.BaseBean
import com.zalratec.vmnovel.data.entity.UploadImgResp
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import com.zalratec.vmnovel.utils.FunUtils
import java.io.File

class WorksViewModel(application: Application) : BaseViewModel<BaseModel>(application) {

    fun uploadWorks(file: File?, map: HashMap<String, String>, act: WorksAt) {
        showDialog()
        BookApi.getInstance().uploadWorks(map).subscribe(object : ResultObserver<BaseBean>() {
            override fun getClassType(): Class<BaseBean> = BaseBean::class.java

            override fun onSuccess(t: BaseBean) {
                // The server message is shown whatever the code, but the page closes only on a 200
                // code.
                showMessage(t.message)
                if (FunUtils.isSuccess(t.code)) act.finish()
            }

            override fun onFinish(success: Boolean, resp: BaseBean?, e: Throwable?) {
                super.onFinish(success, resp, e)
                // onFinish receives the success flag, so closing the dialog here covers both
                // outcomes.
                dismissDialog()
            }
        })
    }

    fun uploadCoverImage(file: File, act: WorksAt) {
        BookApi.getInstance().uploadImg(file, 1).subscribe(object : ResultObserver<UploadImgResp>() {
            override fun getClassType(): Class<UploadImgResp> = UploadImgResp::class.java

            override fun onSuccess(t: UploadImgResp) {
                // A non-200 reply or a missing result leaves imgUrl unchanged, or sets it null
                // when result is null.
                if (FunUtils.isSuccess(t.code)) act.imgUrl = t.result?.url
            }
        })
    }
}
