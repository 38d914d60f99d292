package com.zalratec.vmnovel.mvvmhabit.base

import android.content.Intent
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zalratec.vmnovel.XsApp
import com.zalratec.vmnovel.ui.dialog.LoadingDialog
import com.zalratec.vmnovel.utils.ToastUtils
import java.lang.reflect.ParameterizedType

/**
 * Data-binding activity: binds the layout, creates the view model named by the second type
 * argument, binds it as variable initVariableId() and serves its UI requests.
 */
abstract class BaseAt<V : ViewDataBinding, VM : BaseViewModel<*>> : AppCompatActivity() {
    lateinit var binding: V
    lateinit var viewModel: VM
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParam()
        binding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState))
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[viewModelClass()]
        binding.setVariable(initVariableId(), viewModel)
        binding.lifecycleOwner = this
        viewModel.uc.startActivityEvent.observe(this) { startActivity(it.first, it.second) }
        viewModel.uc.finishEvent.observe(this) { finish() }
        viewModel.uc.showDialogEvent.observe(this) { showDialog() }
        viewModel.uc.dismissDialogEvent.observe(this) { dismissDialog() }
        viewModel.uc.showMessageEvent.observe(this) { ToastUtils.showToast(it) }
        viewModel.onCreate()
        initData()
        initViewObservable()
    }

    @Suppress("UNCHECKED_CAST")
    private fun viewModelClass(): Class<VM> {
        var c: Class<*> = javaClass
        while (c.superclass != BaseAt::class.java) c = c.superclass
        return (c.genericSuperclass as ParameterizedType).actualTypeArguments[1].let {
            (if (it is ParameterizedType) it.rawType else it) as Class<VM>
        }
    }

    open fun initParam() {}
    abstract fun initContentView(savedInstanceState: Bundle?): Int
    abstract fun initVariableId(): Int
    open fun initData() {}
    open fun initViewObservable() {}
    open fun getPageName(): String = javaClass.simpleName

    /** Observes with this activity as owner; the block gets each value. */
    fun <T> LiveData<T>.observeValue(block: (T?) -> Unit) = observe(this@BaseAt, Observer { block(it) })

    fun getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

    @JvmOverloads
    fun startActivity(clz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, clz)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    fun showDialog() {
        val dialog = loadingDialog ?: LoadingDialog.create(this).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissDialog() {
        if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
    }

    fun showLoading() = showDialog()
    fun dismissLoading() = dismissDialog()

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onResume() {
        super.onResume()
        XsApp.getInstance().setPageName(getPageName())
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        if (::viewModel.isInitialized) viewModel.onDestroy()
    }
}
