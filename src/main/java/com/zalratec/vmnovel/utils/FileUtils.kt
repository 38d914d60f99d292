/*
 * Maps each book and chapter to a text file under the app's files folder, then reads, writes,
 * deletes and measures those files. ListenBookAdapter checks existence through getChapterPath, so
 * chapter writers must use the same path.
 */
package com.zalratec.vmnovel.utils

import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * 章节缓存文件：filesDir/book/<bookId>/<chapterId>.txt
 */
object FileUtils {

    private fun bookDir(bookId: Int) = File(Utils.getApp().filesDir, "book/$bookId")

    @JvmStatic
    fun getChapterPath(bookId: Int, chapterId: Int): String = File(bookDir(bookId), "$chapterId.txt").path

    @JvmStatic
    fun loadStringFromFile(path: String): String? = File(path).takeIf { it.isFile }?.readText()

    @JvmStatic
    fun save(path: String, text: String) {
        // Creates the book folder on first save, and overwrites any existing chapter text.
        File(path).apply { parentFile?.mkdirs() }.writeText(text)
    }

    @JvmStatic
    fun delAllBookCache() {
        File(Utils.getApp().filesDir, "book").deleteRecursively()
    }

    @JvmStatic
    fun delBookCache(bookId: Int) {
        bookDir(bookId).deleteRecursively()
    }

    @JvmStatic
    fun getBookCacheSize(bookId: Int): Long = bookDir(bookId).walk().filter { it.isFile }.sumOf { it.length() }
}
