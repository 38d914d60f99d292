package com.zalratec.vmnovel

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.zalratec.vmnovel.data.network.BookApi
import com.zalratec.vmnovel.stubserver.StubServer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Base of the app's tests: the server replacement runs, the app points at it, Rx runs in line. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: StubServer by lazy { StubServer.start() }
    }

    @Before
    fun pointAppAtServer() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        BookApi.setBaseUrl(server.url())
        // utilcodex keeps SPUtils instances (and so the last test's preferences) in a static map
        SPUtils::class.java.getDeclaredField("SP_UTILS_MAP").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun resetRx() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    fun idle() = ShadowLooper.idleMainLooper()

    fun idleFor(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** The latest toast's text; utilcodex toasts keep it only in their view. */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun nextStarted(): Intent? = shadowOf(XsApp.getInstance()).nextStartedActivity
}
