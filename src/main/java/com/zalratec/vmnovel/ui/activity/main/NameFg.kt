package com.zalratec.vmnovel.ui.activity.main

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** A home page that only fills its tab: it shows its name. */
open class NameFg : Fragment() {
    open fun pageName(): String = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = pageName(); gravity = Gravity.CENTER }
}
