/*
 * A titled plain page; UserPrefsAt(context) goes through the companion invoke to launch it with
 * PlainAt.launchAt.
 */
package com.zalratec.vmnovel.ui.activity.userPrefs

import android.content.Context
import android.content.Intent
import com.zalratec.vmnovel.ui.activity.main.PlainAt

class UserPrefsAt : PlainAt() {
    override val pageTitle = "阅读偏好"

    companion object {
        operator fun invoke(context: Context) = PlainAt.launchAt(context, Intent(context, UserPrefsAt::class.java))
    }
}
