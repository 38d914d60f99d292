/*
 * Keeps bookmarks per book as a JSON list in preferences. addBookmark reads the whole list,
 * appends to it and writes it back, so the list keeps the order of insertion and keeps duplicates.
 */
package com.zalratec.vmnovel.utils.manager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken
import com.zalratec.vmnovel.data.entity.Bookmark

/**
 * 书签：每本书一个列表，以 JSON 存在 SP "bookmarks_<bookId>"
 */
class ShuqianManager private constructor() {

    /**
     * A null bookmark or a null book id is ignored without any notice.
     */
    fun addBookmark(bm: Bookmark?, bookId: Int?) {
        if (bm == null || bookId == null) return
        val list = getBookmarks(bookId).toMutableList()
        list.add(bm)
        SPUtils.getInstance().put("bookmarks_$bookId", GsonUtils.toJson(list))
    }

    fun getBookmarks(bookId: Int): List<Bookmark> {
        val json = SPUtils.getInstance().getString("bookmarks_$bookId", "")
        // An absent key gives the empty default, which returns an empty list without parsing.
        if (json.isEmpty()) return emptyList()
        return GsonUtils.fromJson(json, object : TypeToken<List<Bookmark>>() {}.type)
    }

    companion object {
        private val instance = ShuqianManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
