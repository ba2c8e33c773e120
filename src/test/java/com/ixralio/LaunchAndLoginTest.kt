/*
 * Tests of the launch route and the login screen. MainActivity sends users without a stored
 * account to LoginActivity and those with one to LoadingActivity, finishing itself either way.
 * LoginActivity prefills its fields from prefs, requests notification permission and checks input
 * and connectivity before posting. It stores only the account number the server returns and
 * disables the button while the request runs.
 */
package com.ixralio

import android.Manifest
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LaunchAndLoginTest : AppTest() {

    @Test
    fun launchOpensLoginWithoutAccountAndLoadingWithOne() {
        // Robolectric gives each test a fresh application, so prefs start empty here.
        val first = launch<MainActivity>()
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)
        assertTrue(first.isFinishing)

        // commit writes synchronously, so the second launch already reads the number.
        prefs.edit().putString("account_number", "1001").commit()
        val second = launch<MainActivity>()
        val next = shadowOf(second).nextStartedActivity
        assertEquals(LoadingActivity::class.java.name, next.component?.className)
        assertEquals("1001", next.getStringExtra("account_number"))
        assertTrue(second.isFinishing)
    }

    @Test
    fun loginStoresWhatTheServerReturnedAndOpensSummary() {
        prefs.edit().putString("account_number", "1001").putString("last_name", "Santos").commit()
        // The server answers with a number that differs from the typed one, to show that the
        // returned value is what gets stored and forwarded.
        server = backend("""{"success": true, "account_number": "1001-A"}""")
        val activity = launch<LoginActivity>()

        assertEquals("This app ONLY belongs to Aloja Branch", activity.findViewById<TextView>(R.id.branchInfoText).text.toString())
        assertEquals("1001", activity.findViewById<EditText>(R.id.accountNumberInput).text.toString())
        assertEquals("Santos", activity.findViewById<EditText>(R.id.lastNameInput).text.toString())
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // Without this call, the nextStartedActivity below would return the permission intent
        // instead of the summary screen.
        shadowOf(activity).nextStartedActivity // the permission request

        val button = activity.findViewById<Button>(R.id.proceedButton)
        button.performClick()
        assertFalse(button.isEnabled)
        // peek leaves the intent queued for the checks below.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val request = server!!.takeRequest()
        assertEquals("/api/login.php", request.path)
        // The form carries exactly the two prefilled values, in this order.
        assertEquals("account_number=1001&last_name=Santos", request.body.readUtf8())
        assertEquals("1001-A", prefs.getString("account_number", null))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AccountSummaryActivity::class.java.name, next.component?.className)
        assertEquals("1001-A", next.getStringExtra("account_number"))
        assertTrue(button.isEnabled)
    }

    @Test
    fun loginMistakesShowTheirToasts() {
        server = backend("""{"success": false, "message": "Wrong last name"}""")
        server!!.enqueue(MockResponse().setResponseCode(500))
        val activity = launch<LoginActivity>()
        val button = activity.findViewById<Button>(R.id.proceedButton)

        button.performClick()
        // This toast comes before any request, so the queued replies stay untouched.
        assertEquals("Please enter both Account Number and Account Name", ShadowToast.getTextOfLatestToast())

        // The spaces around the number are trimmed, as the posted body below shows.
        activity.findViewById<EditText>(R.id.accountNumberInput).setText(" 1001 ")
        activity.findViewById<EditText>(R.id.lastNameInput).setText("Cruz")
        // With no network no request is sent, so the refusal is still first in the queue for the
        // next click.
        offline { button.performClick() }
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())

        button.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Wrong last name" }
        assertEquals("account_number=1001&last_name=Cruz", server!!.takeRequest().body.readUtf8())
        button.performClick()
        // The 500 gives the same toast as an unparsable body.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid response from server." }
        server!!.enqueue(MockResponse().setBody("<html>Service Unavailable</html>"))
        // The expected toast text is the same as the previous one, so the reset keeps the wait
        // from passing on the old toast.
        ShadowToast.reset()
        button.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid response from server." }
        // None of the failed logins stored an account number.
        assertFalse(prefs.contains("account_number"))
    }
}
