package com.zalratec.vmnovel.ui.activity.main

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalratec.vmnovel.data.entity.OpenHomeDrawerEvent
import com.zalratec.vmnovel.rx.bus.RxBus

/** A home page that only fills its tab: it shows its name; in the drawer styles, a "我的" button opens the drawer. */
open class NameFg : Fragment() {
    open fun pageName(): String = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { text = pageName(); gravity = Gravity.CENTER })
            if ((activity as? HomeAt)?.isMineInDrawer() == true) addView(Button(context).apply {
                text = "我的"
                setOnClickListener { RxBus.getDefault().post(OpenHomeDrawerEvent(true)) }
            })
        }
}
