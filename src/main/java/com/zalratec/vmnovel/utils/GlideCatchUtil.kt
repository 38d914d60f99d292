package com.zalratec.vmnovel.utils

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.zalratec.vmnovel.XsApp
import java.io.File

/** Size and clearing of the image (Glide) disk cache. */
class GlideCatchUtil private constructor() {
    private val cacheDir get() = File(XsApp.getInstance().cacheDir, InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR)

    /** Readable size of the image cache, e.g. "1.2MB". */
    val cacheSize: String get() = ConvertUtils.byte2FitMemorySize(folderSize(cacheDir), 1)

    private fun folderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0 else file.length()

    /** Glide clears its disk cache off the main thread; the call waits for it. */
    fun clearDiskCache() {
        val thread = Thread { Glide.get(XsApp.getInstance()).clearDiskCache() }
        thread.start()
        thread.join()
    }

    companion object {
        private val INSTANCE = GlideCatchUtil()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
