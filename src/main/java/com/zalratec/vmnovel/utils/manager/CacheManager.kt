/*
 * Keeps each book's chapter list both in a map and in a JSON file. saveCatalogs writes to both.
 * getCatalogs fills the map from the file on the first read of a book.
 */
package com.zalratec.vmnovel.utils.manager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.zalratec.vmnovel.data.entity.Chapter
import java.io.File

/**
 * 目录缓存：内存 + filesDir/catalog/<bookId>.json
 */
class CacheManager private constructor() {

    private val catalogs = HashMap<Int, List<Chapter>>()

    private fun file(bookId: Int) = File(Utils.getApp().filesDir, "catalog/$bookId.json")

    fun saveCatalogs(bookId: Int, list: List<Chapter>) {
        catalogs[bookId] = list
        // Creates the catalog folder on the first save; writeText replaces the earlier file.
        file(bookId).apply { parentFile?.mkdirs() }.writeText(GsonUtils.toJson(list))
    }

    /**
     * An empty list is cached as well, so later reads skip the disk until saveCatalogs replaces
     * the entry.
     */
    fun getCatalogs(bookId: Int): List<Chapter> = catalogs.getOrPut(bookId) {
        val f = file(bookId)
        if (f.isFile) GsonUtils.fromJson<List<Chapter>>(f.readText(), object : TypeToken<List<Chapter>>() {}.type)
        else emptyList()
    }

    companion object {
        private val instance = CacheManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
