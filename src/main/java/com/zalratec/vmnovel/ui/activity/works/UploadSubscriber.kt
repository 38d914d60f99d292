/*
 * Handles a cover image upload response. When FunUtils.isSuccess accepts the response code, it
 * stores the returned URL on the FileSelectionAt it was built with.
 */
package com.zalratec.vmnovel.ui.activity.works

import com.zalratec.vmnovel.data.entity.UploadImgResp
import com.zalratec.vmnovel.data.rxjava.ResultObserver
import com.zalratec.vmnovel.utils.FunUtils

class UploadSubscriber(private val activity: FileSelectionAt) : ResultObserver<UploadImgResp>() {
    override fun onSuccess(t: UploadImgResp) {
        if (FunUtils.isSuccess(t.code)) {
            // A success with a null result clears imgUrl.
            activity.imgUrl = t.result?.url
        }
    }

    /**
     * Empty, so nothing extra happens when the request ends, whatever the outcome.
     */
    override fun onFinish(suc: Boolean, result: UploadImgResp?, throwable: Throwable?) {

    }

    override fun getClassType(): Class<UploadImgResp> {
        return UploadImgResp::class.java
    }
}
