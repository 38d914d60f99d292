package com.zalratec.vmnovel.mvvmhabit.base

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.zalratec.vmnovel.mvvmhabit.bus.event.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** View model base: UI requests go to the hosting BaseAt through [uc]; subscriptions end with the model. */
open class BaseViewModel<M : BaseModel>(application: Application) : AndroidViewModel(application) {
    val uc = UIChangeLiveData()
    private val disposables = CompositeDisposable()

    class UIChangeLiveData {
        val startActivityEvent = SingleLiveEvent<Pair<Class<*>, Bundle?>>()
        val finishEvent = SingleLiveEvent<Any?>()
        val showDialogEvent = SingleLiveEvent<Any?>()
        val dismissDialogEvent = SingleLiveEvent<Any?>()
        val showMessageEvent = SingleLiveEvent<String?>()
    }

    @JvmOverloads
    fun startActivity(clz: Class<*>, bundle: Bundle? = null) {
        uc.startActivityEvent.value = clz to bundle
    }

    fun finish() = uc.finishEvent.call()
    fun showDialog() = uc.showDialogEvent.call()
    fun dismissDialog() = uc.dismissDialogEvent.call()
    fun showMessage(msg: String?) {
        uc.showMessageEvent.value = msg
    }

    fun addSubscribe(d: Disposable) {
        disposables.add(d)
    }

    open fun onCreate() {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() {}

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
