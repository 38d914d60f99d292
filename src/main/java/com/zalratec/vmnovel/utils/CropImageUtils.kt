package com.zalratec.vmnovel.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/** Picks a picture from the album and hands its file path back to the caller. */
class CropImageUtils private constructor() {

    interface OnResultListener {
        fun takePhotoFinish(path: String?)
        fun selectPictureFinish(path: String?)
        fun cropPictureFinish(path: String?)
    }

    fun openAlbum(activity: Activity) {
        activity.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_ALBUM)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?, listener: OnResultListener) {
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        listener.selectPictureFinish(pathOf(activity, uri))
    }

    /** A file uri gives its path; a content uri is copied to a file in the cache folder. */
    private fun pathOf(activity: Activity, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        val input = activity.contentResolver.openInputStream(uri) ?: return null
        val file = File(activity.cacheDir, "album_${System.currentTimeMillis()}.jpg")
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        return file.path
    }

    companion object {
        private const val REQUEST_ALBUM = 0x3021
        private val instance = CropImageUtils()
        fun getInstance() = instance
    }
}
