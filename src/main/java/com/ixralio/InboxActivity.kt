/*
 * Shows the locally stored notifications as a plain text list. After a 400 ms delay posted on the
 * list view, loadInbox reads the saved array from NotificationStorage. It turns each entry into a
 * three-line string, binds the strings with an ArrayAdapter, and swaps the loader for the list.
 */
package com.ixralio

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InboxActivity : AppCompatActivity() {

    private lateinit var inboxListView: ListView
    private lateinit var inboxLoader: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)

        inboxListView = findViewById(R.id.inboxListView)
        inboxLoader = findViewById(R.id.inboxLoader)

        // Show loader, hide list
        inboxLoader.visibility = View.VISIBLE
        // INVISIBLE keeps the list's space in the layout while the loader shows.
        inboxListView.visibility = View.INVISIBLE

        // Load inbox after a short delay
        inboxListView.postDelayed({
            // postDelayed runs this on the main thread, so loadInbox can touch views directly.
            loadInbox()
        }, 400)
    }

    private fun loadInbox() {
        val allMessages = NotificationStorage.getNotifications(this)
        val inboxList = mutableListOf<String>()

        // Entries are listed in stored order, with no sorting.
        for (i in 0 until allMessages.length()) {
            val obj = allMessages.getJSONObject(i)
            val title = obj.optString("title")
            val message = obj.optString("message")
            val timestamp = obj.optString("timestamp")

            val readableDate = try {
                // The timestamp is taken as epoch milliseconds. A missing or non-numeric value
                // becomes 0 and is formatted as the epoch, while the catch falls back to the raw
                // string.
                val millis = timestamp.toLongOrNull() ?: 0L
                SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(Date(millis))
            } catch (e: Exception) {
                timestamp
            }

            // Each row reads "📢 title", then the message, then "⏱ date", separated by newlines.
            inboxList.add("📢 $title\n$message\n⏱ $readableDate")
        }

        inboxListView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, inboxList)

        // Hide loader, show list
        inboxLoader.visibility = View.GONE
        inboxListView.visibility = View.VISIBLE
    }
}
