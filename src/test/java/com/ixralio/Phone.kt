/*
 * Walks the app the way the launcher and activity manager would, using real threads and
 * Robolectric's main looper. It runs 40 rounds of 100 ms of real sleep plus 100 ms of looper time,
 * about four seconds in all. In each round it creates any one started service and builds the next
 * started activity that names a component, which becomes the current screen. It finally prints the
 * visible texts of the last screen reached and the latest toast.
 */
package com.ixralio

import android.app.Activity
import android.app.Service
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The README's start of the app, not a test (surefire runs it only when named): Robolectric plays
 * the phone. App is created from the manifest, MainActivity is launched, then each activity and
 * service that was started, as Android's launcher and activity manager would; after a few seconds
 * the texts of the screen reached are printed. -Daccount=N stores an account number first, as a
 * returning user has. PingService is pointed at this machine.
 */
@RunWith(RobolectricTestRunner::class)
class Phone {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("account")?.let {
            // "ALOJA_PREFS" is the file where MainActivity finds a stored account, the same file
            // AppTest.prefs uses.
            app.getSharedPreferences("ALOJA_PREFS", Context.MODE_PRIVATE).edit().putString("account_number", it).commit()
        }
        // The host keys are written to the separate "AlojaPrefs" file.
        app.getSharedPreferences("AlojaPrefs", Context.MODE_PRIVATE).edit()
            .putString("alojaHost", "127.0.0.1").putString("internetHost", "127.0.0.1").commit()

        // setup runs create, start and resume, so the first route decision is already made here.
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(40) {
            // The real sleep lets OkHttp's threads answer. idleFor then runs what they posted and
            // any delayed main-looper work that falls due.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Only one recorded service start is popped per round. It is built with its own intent
            // and given start id 1.
            shadowOf(app).nextStartedService?.let {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 1)
            }
            // An intent with no component, such as the permission request, opens no screen here.
            val next = shadowOf(app).nextStartedActivity ?: return@repeat
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component?.className ?: return@repeat) as Class<Activity>
            // Earlier screens are neither finished nor destroyed here, and only the last one is
            // printed.
            screen = Robolectric.buildActivity(type, next).setup().get()
        }
        println("Screen: ${screen.javaClass.simpleName}")
        print(screen.window.decorView)
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
    }

    private fun print(view: View) {
        // isShown is false when the view or any ancestor is hidden, so hidden error texts and
        // loaders are skipped along with their children.
        if (!view.isShown) return
        // An empty TextView prints its hint, or a blank line when it has none.
        if (view is TextView) println(view.text.ifEmpty { view.hint ?: "" })
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
