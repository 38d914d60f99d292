package com.zalratec.vmnovel.utils

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** Blocking POST (call it off the main thread); returns the reply body, or null on failure. */
object OkHttpUtil {
    private val client = OkHttpClient()

    fun post(url: String, body: String, headers: Headers): String? {
        val type = MediaType.parse(headers.get("Content-Type") ?: "application/x-www-form-urlencoded")
        val request = Request.Builder().url(url).headers(headers).post(RequestBody.create(type, body)).build()
        return try {
            client.newCall(request).execute().use { if (it.isSuccessful) it.body()?.string() else null }
        } catch (e: Exception) {
            null
        }
    }
}
