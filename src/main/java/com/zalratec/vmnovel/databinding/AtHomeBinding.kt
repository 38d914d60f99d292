package com.zalratec.vmnovel.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.databinding.DataBindingComponent
import androidx.drawerlayout.widget.DrawerLayout
import com.zalratec.vmnovel.R
import com.zalratec.vmnovel.ui.activity.main.HomeVM

/** Hand-written binding for at_home.xml; the view model binds nothing. */
class AtHomeBinding(bindingComponent: DataBindingComponent?, root: View) : VmBinding<HomeVM>(bindingComponent, root) {
    @JvmField val drawerLayout: DrawerLayout = root.findViewById(R.id.drawerLayout)
    @JvmField val fragmentContainer: FrameLayout = root.findViewById(R.id.fragmentContainer)
    @JvmField val mineContainer: FrameLayout = root.findViewById(R.id.mineContainer)
    @JvmField val tabBar: LinearLayout = root.findViewById(R.id.tabBar)
    @JvmField val tabDivider: View = root.findViewById(R.id.tabDivider)
}
