/*
 * Wraps Glide requests that are bound to an ImageView. Glide.with(iv) ties each load to the view's
 * lifecycle, and into(iv) replaces any earlier request on the same view. Cover and avatar loads
 * show default drawables while loading and on error; loadListener also reports the outcome to a
 * callback.
 */
package com.zalratec.vmnovel.utils.imgloader

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zalratec.vmnovel.R
import java.io.File

/** Image loading through Glide. */
object ImgLoader {
    @JvmStatic
    fun loadImg(iv: ImageView, url: String?) {
        Glide.with(iv).load(url).into(iv)
    }

    @JvmStatic
    fun loadBookCover(iv: ImageView, url: String?) {
        Glide.with(iv).load(url).placeholder(R.drawable.ic_book_cover_default).error(R.drawable.ic_book_cover_default).into(iv)
    }

    @JvmStatic
    fun loadAvatar(iv: ImageView, url: String?) {
        Glide.with(iv).load(url).placeholder(R.drawable.ic_avatar_default).error(R.drawable.ic_avatar_default).circleCrop().into(iv)
    }

    @JvmStatic
    fun loadImgFile(iv: ImageView, file: File) {
        Glide.with(iv).load(file).into(iv)
    }

    /** Loads the image and tells [callback] whether it succeeded. */
    @JvmStatic
    fun loadListener(url: String?, iv: ImageView, callback: (Boolean) -> Unit) {
        Glide.with(iv).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                callback(false)
                // Returning false leaves the request unconsumed, so Glide still runs its normal
                // failure handling on the view after the callback.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                callback(true)
                // False again, so Glide itself puts the drawable into iv after the callback has
                // been told of success.
                return false
            }
        }).into(iv)
    }
}
