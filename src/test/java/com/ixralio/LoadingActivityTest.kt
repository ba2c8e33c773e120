package com.ixralio

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoadingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("ALOJA_PREFS", Context.MODE_PRIVATE)
    private var server: MockWebServer? = null

    @After
    fun stop() {
        server?.shutdown()
    }

    @Test
    fun storedAccountOpensSummary() {
        prefs.edit().putString("account_number", "1001").commit()
        server = backend("""{"success": true}""")
        val activity = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals("account_number=1001", server!!.takeRequest().body.readUtf8())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AccountSummaryActivity::class.java.name, next.component?.className)
        assertEquals("1001", next.getStringExtra("account_number"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachFailureShowsItsMessageAndRetryChecksAgain() {
        val activity = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.errorMessage)
        val retry = activity.findViewById<Button>(R.id.retryButton)
        fun shows(text: String) = message.visibility == View.VISIBLE && message.text.startsWith(text)

        assertTrue(shows("Missing account number. Please login again."))
        assertEquals(View.VISIBLE, retry.visibility)

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        retry.performClick()
        assertTrue(shows("Connection lost. Retry when online."))

        connectivity.setActiveNetworkInfo(network)
        prefs.edit().putString("account_number", "1001").commit()
        retry.performClick()
        waitUntil { shows("Failed to fetch summary.") }

        server = backend("""{"success": false, "message": "Account suspended"}""")
        server!!.enqueue(MockResponse().setResponseCode(500))
        retry.performClick()
        assertEquals(View.GONE, retry.visibility)
        waitUntil { shows("Account suspended") }
        retry.performClick()
        waitUntil { shows("Server error. Please try again.") }
    }
}
