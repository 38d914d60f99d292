/*
 * Base for activities: onCreate sets the subclass layout, styles the status bar, then calls
 * configViews and initDatas; onResume records the page name that XsApp adds to each logged event.
 * One loading dialog is made on first use and reused.
 */
package com.zalratec.vmnovel

import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.vmnovel.ui.dialog.LoadingDialog

/** Plain activity base: layout, status bar, views, then data; one loading dialog. */
abstract class BaseActivity : AppCompatActivity() {
    private var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initStatusBar()
        // Runs after setContentView, so the layout's views already exist; initDatas follows.
        configViews()
        initDatas()
    }

    abstract fun getLayoutId(): Int
    abstract fun configViews()
    abstract fun initDatas()
    open fun getPageName(): String = javaClass.simpleName

    /** Light status bar with dark icons; pages in the dark theme override this. */
    open fun initStatusBar() {
        ImmersionBar.with(this).reset().statusBarDarkFont(true).statusBarColor(R.color.white).init()
    }

    override fun onResume() {
        super.onResume()
        XsApp.getInstance().setPageName(getPageName())
    }

    fun getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

    open fun showLoading() {
        // Made on the first call and kept, so repeated calls never stack a second dialog.
        val dialog = loadingDialog ?: LoadingDialog.create(this).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    open fun dismissLoading() {
        if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
    }

    fun hideLoading() = dismissLoading()

    /**
     * Dismissed first: a dialog left showing past destruction leaks its window.
     */
    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }
}
