/*
 * Tests of the stored notification list, the Inbox screen, InboxAdapter, and the app's OneSignal
 * handlers, which Push fires. Saved notifications are kept newest first and capped at fifty.
 * Opened notifications are also stored, then routed by their data to Billing or the Inbox.
 */
package com.ixralio

import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.onesignal.Push
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InboxTest : AppTest() {

    /**
     * Returns the stored titles in stored order, so index 0 is the newest.
     */
    private fun titles() = NotificationStorage.getNotifications(app).let { list -> List(list.length()) { list.getJSONObject(it).getString("title") } }

    @Test
    fun inboxListsStoredNotificationsNewestFirst() {
        // The third argument is a millisecond timestamp as a string, and "0" is the epoch.
        NotificationStorage.saveNotification(app, "Old", "first", "0")
        NotificationStorage.saveNotification(app, "Outage", "Maintenance tonight", "1735700000000")
        val activity = launch<InboxActivity>()
        val list = activity.findViewById<ListView>(R.id.inboxListView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.inboxLoader).visibility)
        assertEquals(View.INVISIBLE, list.visibility)

        // The loader-to-list switch happens only after main-looper time is advanced, so idleFor
        // moves the clock 400 ms forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.inboxLoader).visibility)
        // The expected time text uses the default locale, the same one the screen must use for the
        // strings to match.
        val format = SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault())
        // Each row is one string: the title, the message and the formatted time on separate lines.
        // The later save is row 0.
        assertEquals("📢 Outage\nMaintenance tonight\n⏱ ${format.format(Date(1735700000000))}", list.adapter.getItem(0))
        assertEquals("📢 Old\nfirst\n⏱ ${format.format(Date(0))}", list.adapter.getItem(1))
    }

    @Test
    fun foregroundNotificationIsStoredNewestFirstKeepingFifty() {
        // With n1 to n50 stored and one more received, the count stays 50, the new item comes
        // first and n1 is dropped, which leaves n2 last.
        for (i in 1..50) NotificationStorage.saveNotification(app, "n$i", "body", "$i")
        Push.receive("Outage", "Maintenance tonight")

        val stored = NotificationStorage.getNotifications(app)
        assertEquals(50, stored.length())
        assertEquals("Maintenance tonight", stored.getJSONObject(0).getString("message"))
        assertEquals(listOf("Outage", "n50"), titles().take(2))
        assertEquals("n2", titles().last())

        NotificationStorage.clear(app)
        assertEquals(0, NotificationStorage.getNotifications(app).length())
    }

    @Test
    fun openedNotificationIsStoredAndRouted() {
        // A billing notification that carries an account_number opens BillingActivity with that
        // number. The start is recorded on the application, not on an activity.
        Push.open("Bill ready", "Your March bill", JSONObject().put("type", "billing").put("account_number", "1001"))
        val billing = shadowOf(app).nextStartedActivity
        assertEquals(BillingActivity::class.java.name, billing.component?.className)
        assertEquals("1001", billing.getStringExtra("account_number"))

        // Without account_number, the same type falls back to the Inbox.
        Push.open("Hello", "News", JSONObject().put("type", "billing"))
        assertEquals(InboxActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals(listOf("Hello", "Bill ready"), titles())
        assertEquals("Your March bill", NotificationStorage.getNotifications(app).getJSONObject(1).getString("message"))
    }

    @Test
    fun inboxAdapterBindsRows() {
        val parent = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        // The adapter reads the "title", "body" and "timestamp" keys and shows the timestamp
        // exactly as given.
        val adapter = InboxAdapter(JSONArray().put(JSONObject().put("title", "Outage").put("body", "Tonight").put("timestamp", "Mar 01")))
        val holder = adapter.createViewHolder(parent, 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals(listOf("Outage", "Tonight", "Mar 01"), listOf(holder.title.text, holder.body.text, holder.time.text).map { it.toString() })
    }
}
