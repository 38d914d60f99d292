/*
 * Runs the launch flow against the stub server. After the privacy dialog is accepted, the test
 * expects the agreement saved, the system init data loaded, HomeAt started and the launcher
 * finishing. Tapping the mine button must then open the drawer with the mine fragment visible. The
 * second test leaves the dialog unanswered and checks that no request reaches the server and no
 * activity starts.
 */
package com.zalratec.vmnovel

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.GravityCompat
import com.blankj.utilcode.util.SPUtils
import com.zalratec.vmnovel.ui.activity.launch.LaunchAt
import com.zalratec.vmnovel.ui.activity.main.HomeAt
import kotlinx.android.synthetic.main.at_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {
    @Test
    fun launcherOpensHomeAfterPrivacyAndCountdown() {
        val launch = Robolectric.buildActivity(LaunchAt::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Advances the main looper by six seconds so that delayed posts on it, such as the
        // launcher's countdown, can run.
        idleFor(6000)
        assertTrue(SPUtils.getInstance().getBoolean("AGREE_PRIVATE"))
        assertTrue(XsApp.getInstance().sysInitBean != null)
        val next = nextStarted(launch)!!
        assertEquals(HomeAt::class.java.name, next.component!!.className)
        assertTrue(launch.isFinishing)
        val home = Robolectric.buildActivity(HomeAt::class.java, next).setup().get()
        println("reached: HomeAt, tabs: " + listOf(home.tab1, home.tab2, home.tab3, home.tab4).map { it.tabTitle })
        assertEquals("书架", home.tab1.tabTitle)
        // The mine button is taken as the second child of the root view of fragments[1]; the text
        // check makes sure the right child was picked.
        val mine = (home.fragments[1].requireView() as ViewGroup).getChildAt(1) as Button
        assertEquals("我的", mine.text)
        mine.performClick()
        // Each pass moves the looper on by 20 ms and steps the drawer's scroller, so 40 passes
        // give the opening animation about 800 ms to finish.
        repeat(40) { idleFor(20); home.binding.drawerLayout.computeScroll() }
        assertTrue(home.binding.drawerLayout.isDrawerOpen(GravityCompat.START) && home.mineFg.isVisible)
    }

    @Test
    fun nothingLoadsBeforePrivacyIsAccepted() {
        // The count is taken before the launch because the lazily started server is shared, so
        // requests from earlier tests are not counted.
        val before = server.requests.size
        val launch = Robolectric.buildActivity(LaunchAt::class.java).setup().get()
        idleFor(6000)
        assertFalse(SPUtils.getInstance().getBoolean("AGREE_PRIVATE"))
        assertEquals(before, server.requests.size)
        assertNull(nextStarted(launch))
    }
}
