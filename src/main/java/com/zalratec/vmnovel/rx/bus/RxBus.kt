package com.zalratec.vmnovel.rx.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** The app's one event bus: every poster and subscriber share one subject. */
class RxBus private constructor() {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /** A null event is dropped (a subject cannot carry null). */
    fun post(o: Any?) {
        if (o != null) bus.onNext(o)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    companion object {
        private val DEFAULT = RxBus()

        @JvmStatic
        fun getDefault() = DEFAULT
    }
}
