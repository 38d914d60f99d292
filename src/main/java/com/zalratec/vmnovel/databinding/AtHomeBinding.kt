package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.ui.activity.main.HomeVM

/** Hand-written binding for at_home.xml; the view model binds nothing. */
class AtHomeBinding(bindingComponent: DataBindingComponent?, root: View) : ViewDataBinding(bindingComponent, root, 0) {
    @JvmField val drawerLayout: DrawerLayout = root.findViewById(R.id.drawerLayout)
    @JvmField val fragmentContainer: FrameLayout = root.findViewById(R.id.fragmentContainer)
    @JvmField val mineContainer: FrameLayout = root.findViewById(R.id.mineContainer)
    @JvmField val tabBar: LinearLayout = root.findViewById(R.id.tabBar)
    @JvmField val tabDivider: View = root.findViewById(R.id.tabDivider)
    var viewModel: HomeVM? = null

    init {
        setRootTag(root)
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        viewModel = value as HomeVM?
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false
}
