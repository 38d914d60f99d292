/*
 * Starts a cover image upload for FileSelectionAt: the file goes to BookApi.uploadImg, and
 * UploadSubscriber writes the resulting URL back to that activity.
 */
package com.zalratec.vmnovel.ui.activity.works

import android.annotation.SuppressLint
import android.app.Application
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.mvvmhabit.base.BaseModel
import com.zalratec.vmnovel.mvvmhabit.base.BaseViewModel
import java.io.File

class FileSelectionViewModel(application: Application) : BaseViewModel<BaseModel>(application) {


    @SuppressLint("CheckResult")
    fun uploadImage(file: File, activity: FileSelectionAt) {
        // The Disposable returned by subscribe is not kept, so this call cannot cancel the upload.
        BookApi.getInstance().uploadImg(file, 1).subscribe(UploadSubscriber(activity))
    }

}
