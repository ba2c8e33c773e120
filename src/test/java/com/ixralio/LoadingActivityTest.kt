/*
 * Tests of the loading step. It reads the stored account number, checks connectivity and posts to
 * the summary endpoint. On success it opens the summary screen with that number and finishes.
 * Otherwise it shows a message and a retry button that runs the whole check again, in order: no
 * account, then offline, then the request.
 */
package com.ixralio

import android.view.View
import android.widget.Button
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoadingActivityTest : AppTest() {

    @Test
    fun storedAccountOpensSummary() {
        prefs.edit().putString("account_number", "1001").commit()
        // A bare success flag is enough to move on.
        server = backend("""{"success": true}""")
        val activity = launch<LoadingActivity>()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals("account_number=1001", server!!.takeRequest().body.readUtf8())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AccountSummaryActivity::class.java.name, next.component?.className)
        assertEquals("1001", next.getStringExtra("account_number"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachFailureShowsItsMessageAndRetryChecksAgain() {
        // No account is stored, so the missing-account message appears without any request.
        val activity = launch<LoadingActivity>()
        val message = activity.findViewById<TextView>(R.id.errorMessage)
        val retry = activity.findViewById<Button>(R.id.retryButton)
        // Messages are matched by prefix, since a failure text may carry more after it.
        fun shows(text: String) = message.visibility == View.VISIBLE && message.text.startsWith(text)

        assertTrue(shows("Missing account number. Please login again."))
        assertEquals(View.VISIBLE, retry.visibility)
        offline { retry.performClick() }
        assertTrue(shows("Connection lost. Retry when online."))

        prefs.edit().putString("account_number", "1001").commit()
        retry.performClick()
        // No server is running yet, so the request fails to connect.
        waitUntil { shows("Failed to fetch summary.") }

        server = backend("""{"success": false, "message": "Account suspended"}""")
        server!!.enqueue(MockResponse().setResponseCode(500))
        retry.performClick()
        // The retry button is hidden while a request is in flight.
        assertEquals(View.GONE, retry.visibility)
        waitUntil { shows("Account suspended") }
        retry.performClick()
        // This is the 500, and the HTML reply that follows ends in the same message.
        waitUntil { shows("Server error. Please try again.") }
        server!!.enqueue(MockResponse().setBody("<html>Service Unavailable</html>"))
        retry.performClick()
        waitUntil { shows("Server error. Please try again.") }
    }
}
