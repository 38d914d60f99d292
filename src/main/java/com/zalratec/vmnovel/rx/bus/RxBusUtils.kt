package com.zalratec.vmnovel.rx.bus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Keeps bus subscriptions made outside a view model until they are removed. */
object RxBusUtils {
    private val disposables = CompositeDisposable()

    @JvmStatic
    fun add(d: Disposable?) {
        if (d != null) disposables.add(d)
    }

    /** Ends the subscription and forgets it. */
    @JvmStatic
    fun remove(d: Disposable?) {
        if (d != null) disposables.remove(d)
    }
}
