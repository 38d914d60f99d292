package com.zalratec.vmnovel.ui.activity.main.classify

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zalratec.vmnovel.ui.activity.main.NameFg

/** The classify page; a title given at creation replaces its name. */
class ClassifyFg : NameFg() {
    override fun pageName() = arguments?.getString("title") ?: super.pageName()

    companion object {
        fun newInstance(): Fragment = ClassifyFg()
        fun newInstance(type: Int): Fragment = ClassifyFg().apply { arguments = bundleOf("type" to type) }
        fun newInstanceWithTitle(type: Int, title: String): Fragment =
            ClassifyFg().apply { arguments = bundleOf("type" to type, "title" to title) }
    }
}
