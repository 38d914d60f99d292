package com.zalratec.vmnovel.mvvmhabit.binding

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratec.vmnovel.mvvmhabit.binding.command.BindingCommand
import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter
import me.tatarka.bindingcollectionadapter2.ItemBinding

/** What the data binding compiler would write into binding classes, for the hand-written ones. */
@Suppress("UNCHECKED_CAST")
object Binder {
    fun click(view: View, cmd: BindingCommand<*>?) {
        if (cmd != null) view.setOnClickListener { (cmd as BindingCommand<Any?>).execute(it) }
    }

    /** Hands the view to the command once, at bind time. */
    fun view(view: View, cmd: BindingCommand<*>?) {
        (cmd as BindingCommand<Any?>?)?.execute(view)
    }

    private fun <T> watch(field: ObservableField<T>?, apply: (T?) -> Unit) {
        if (field == null) return
        apply(field.get())
        field.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // a view model may set a field from a worker thread (VipVM's countdown)
                if (Looper.myLooper() == Looper.getMainLooper()) apply(field.get())
                else Handler(Looper.getMainLooper()).post { apply(field.get()) }
            }
        })
    }

    fun text(tv: TextView, field: ObservableField<*>?) = watch(field) { tv.text = it?.toString() ?: "" }
    fun visibility(view: View, field: ObservableField<Int>?) = watch(field) { if (it != null) view.visibility = it }
    fun visible(view: View, field: ObservableField<Boolean>?) =
        watch(field) { view.visibility = if (it == true) View.VISIBLE else View.GONE }

    private fun <T> live(owner: LifecycleOwner?, data: LiveData<T>?, apply: (T?) -> Unit) {
        if (data == null) return
        val observer = Observer<T> { apply(it) }
        if (owner != null) data.observe(owner, observer) else data.observeForever(observer)
    }

    fun liveText(owner: LifecycleOwner?, tv: TextView, data: LiveData<*>?) =
        live(owner, data as LiveData<Any?>?) { tv.text = it?.toString() ?: "" }

    fun liveVisibility(owner: LifecycleOwner?, view: View, data: LiveData<Int>?) =
        live(owner, data) { if (it != null) view.visibility = it }

    fun liveSelected(owner: LifecycleOwner?, view: View, data: LiveData<Boolean>?) =
        live(owner, data) { view.isSelected = it == true }

    fun <T> items(rv: RecyclerView, itemBinding: ItemBinding<T>, items: List<T>?) {
        if (rv.layoutManager == null) rv.layoutManager = LinearLayoutManager(rv.context)
        val adapter = BindingRecyclerViewAdapter<T>(itemBinding)
        adapter.setItems(items)
        rv.adapter = adapter
    }
}
