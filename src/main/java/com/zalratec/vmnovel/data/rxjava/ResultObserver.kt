package com.zalratec.vmnovel.data.rxjava

import com.google.gson.Gson

/**
 * Subscribes to a BookApi call: the raw JSON body is parsed into getClassType(), then onSuccess
 * and onFinish(true) run (callers check the code). A network, HTTP or parse error goes to onError.
 */
abstract class ResultObserver<T> : BodyObserver() {
    abstract fun getClassType(): Class<T>

    open fun onSuccess(t: T) {}

    open fun onFail(reason: String) {}

    open fun onFinish(success: Boolean, resp: T?, e: Throwable?) {}

    override fun onNext(body: String) {
        val t = try {
            Gson().fromJson(body, getClassType()) ?: throw IllegalStateException("empty reply")
        } catch (e: Exception) {
            onError(e)
            return
        }
        onSuccess(t)
        onFinish(true, t, null)
    }

    override fun onError(e: Throwable?) {
        onFail(e?.message ?: "network error")
        onFinish(false, null, e)
    }
}
