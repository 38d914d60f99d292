package com.zalratec.vmnovel.ui.activity.settings

import android.content.Context
import android.util.AttributeSet
import com.zalratec.vmnovel.ui.activity.main.mine.MineItemView

/** A settings row: a Mine-page row whose description is the property [desc]. */
class SettingsItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MineItemView(context, attrs) {
    var desc: String?
        @JvmName("descText") get() = descView.text?.toString()
        @JvmName("setDescText") set(value) = setDesc(value)
}
