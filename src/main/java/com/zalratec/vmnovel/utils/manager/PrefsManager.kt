/*
 * Reads and writes app settings through the default SPUtils store. Objects such as the login info
 * and the audio history are stored as Gson JSON strings and rebuilt on each read; an absent key
 * gives an empty LoginInfo or an empty list. Each change to the audio history reads the whole
 * list, edits it and writes it back.
 */
package com.zalratec.vmnovel.utils.manager

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalratec.vmnovel.data.entity.Books
import com.zalratec.vmnovel.data.entity.LoginInfo
import com.zalratec.vmnovel.utils.FunUtils

/** Settings and account data kept in the app's shared preferences. */
object PrefsManager {
    private const val LOGIN_INFO = "login_info"
    private const val CATE_SEX = "cate_sex"
    private const val AUDIO_HISTORY = "audio_history"
    /**
     * This is a getter, so every access calls SPUtils.getInstance() again instead of keeping one
     * instance.
     */
    private val sp get() = SPUtils.getInstance()
    private val gson = Gson()

    /**
     * Each call parses the JSON again and returns a new object, so changes to it only last if they
     * are passed to saveLoginInfo.
     */
    @JvmStatic
    fun getLoginInfo(): LoginInfo =
        sp.getString(LOGIN_INFO, null)?.let { gson.fromJson(it, LoginInfo::class.java) } ?: LoginInfo()

    @JvmStatic
    fun saveLoginInfo(info: LoginInfo) = sp.put(LOGIN_INFO, gson.toJson(info))

    @JvmStatic
    fun getUserToken(): String? = getLoginInfo().token

    /**
     * This is the only way to tell whether a choice was ever stored, because getCateSex returns 1
     * both for a stored 1 and when nothing is stored.
     */
    @JvmStatic
    fun hasSetCateSex() = sp.contains(CATE_SEX)

    @JvmStatic
    fun setCateSex(sex: Int) = sp.put(CATE_SEX, sex)

    @JvmStatic
    fun getCateSex() = sp.getInt(CATE_SEX, 1)

    @JvmStatic
    fun getRedDotNotify(type: String) = sp.getBoolean("red_dot_$type", false)

    @JvmStatic
    fun setRedDotNotify(type: String, show: Boolean) = sp.put("red_dot_$type", show)

    @JvmStatic
    fun isAutoBuy() = sp.getBoolean("auto_buy", false)

    @JvmStatic
    fun setAutoBuy(autoBuy: Boolean) = sp.put("auto_buy", autoBuy)

    @JvmStatic
    fun isNightModel() = sp.getBoolean("night_model", false)

    @JvmStatic
    fun setNightModel(night: Boolean) = sp.put("night_model", night)

    @JvmStatic
    fun getFlipStyle() = sp.getInt("flip_style", FunUtils.getDefaultFlipStyle())

    @JvmStatic
    fun setFlipStyle(style: Int) = sp.put("flip_style", style)

    /** Books listened to, the latest first. */
    @JvmStatic
    fun getAudioHistory(): MutableList<Books.Book> = sp.getString(AUDIO_HISTORY, null)
        ?.let { gson.fromJson<MutableList<Books.Book>>(it, object : TypeToken<MutableList<Books.Book>>() {}.type) }
        ?: mutableListOf()

    private fun saveAudioHistory(list: List<Books.Book>) = sp.put(AUDIO_HISTORY, gson.toJson(list))

    /**
     * remove drops the first entry equal to book, so adding a book again moves it to the front
     * instead of doubling it, e.g. [B, A] plus A gives [A, B]. The list has no size limit.
     */
    @JvmStatic
    fun addAudioHistory(book: Books.Book) = saveAudioHistory(getAudioHistory().apply { remove(book); add(0, book) })

    @JvmStatic
    fun deleteAudioHistory(book: Books.Book) = saveAudioHistory(getAudioHistory().apply { remove(book) })

    @JvmStatic
    fun clearAudioHistory() = sp.remove(AUDIO_HISTORY)
}
