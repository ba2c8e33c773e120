/*
 * Robolectric tests of the summary screen against the HTTPS MockWebServer from backend(). Each
 * test launches the activity with account "1001" and uses waitUntil for the OkHttp callback to
 * reach the main looper. It then checks the posted form, the filled views, and the services and
 * activities that were started. The last test drives PingService directly and checks both the
 * status line and that stopping the service ends pinging.
 */
package com.ixralio

import android.content.Context
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountSummaryActivityTest : AppTest() {

    /**
     * Reads a TextView's current text as a plain String for comparison.
     */
    private fun AccountSummaryActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsSummaryAndOpensBillingAndInbox() {
        server = backend("""{"success": true, "account_name": "Maria Santos", "plan": "Fiber 50", "due_date": "2025-03-15", "unpaid_total": 1250.5}""")
        val activity = launch<AccountSummaryActivity>("1001")
        // All four fields are written in one runOnUiThread block, so once the last one matches,
        // the others are already set.
        waitUntil { activity.text(R.id.unpaidTotalText) == "Unpaid: ₱1250.50" }

        // takeRequest returns the first recorded request, which here is the single summary POST.
        assertEquals("account_number=1001", server!!.takeRequest().body.readUtf8())
        assertEquals("Account No.: 1001", activity.text(R.id.accountNumberText))
        assertEquals("Maria Santos", activity.text(R.id.accountNameText))
        assertEquals("Plan: Fiber 50", activity.text(R.id.planText))
        assertEquals("Due: 2025-03-15", activity.text(R.id.dueDateText))
        assertEquals(PingService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // performClick runs the listener at once. nextStartedActivity removes what it returns, so
        // the next call sees the Inbox start.
        activity.findViewById<Button>(R.id.viewBillingBtn).performClick()
        val billing = shadowOf(activity).nextStartedActivity
        assertEquals(BillingActivity::class.java.name, billing.component?.className)
        assertEquals("1001", billing.getStringExtra("account_number"))
        activity.findViewById<Button>(R.id.viewInboxBtn).performClick()
        assertEquals(InboxActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun refusedSummaryShowsTheServersMessage() {
        // Each launch takes the next queued body. The first gets the refusal JSON, and the second
        // gets HTML, whose failed parse gives the generic server-error toast.
        server = backend("""{"success": false, "message": "Unknown account"}""", "<html>Service Unavailable</html>")
        launch<AccountSummaryActivity>("1001")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Unknown account" }
        launch<AccountSummaryActivity>("1001")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Server error. Please try again." }
    }

    @Test
    fun showsTheStatesThatPingServiceBroadcasts() {
        // This is the "AlojaPrefs" file, distinct from the "ALOJA_PREFS" file that AppTest.prefs
        // opens.
        val settings = app.getSharedPreferences("AlojaPrefs", Context.MODE_PRIVATE)
        // Loopback only: the router answers, and nothing listens on port 53 for the internet check.
        settings.edit().putString("alojaHost", "127.0.0.1").putString("internetHost", "127.0.0.1").commit()
        val activity = launch<AccountSummaryActivity>("1001")
        // Started twice, as a second summary screen does; stopping it must still end all pinging.
        val service = Robolectric.buildService(PingService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        try {
            waitUntil { activity.text(R.id.statusText) == "Router: Online • Internet: Offline" }
        } finally {
            // Running this in finally destroys the service even when the wait times out.
            service.destroy()
        }
        // Besides broadcasting, the states end up saved under these keys.
        assertEquals("Online", settings.getString("lastAlojaStatus", null))
        assertEquals("Offline", settings.getString("lastInternetStatus", null))
        Thread.sleep(1000) // a ping already running when the service stopped still saves its state
        settings.edit().remove("lastAlojaStatus").commit()
        Thread.sleep(5500)
        // This passes only if nothing wrote lastAlojaStatus again during the 5.5 s after its
        // removal.
        assertFalse(settings.contains("lastAlojaStatus"))
    }
}
