package com.ixralio

import android.content.Context
import android.content.Intent

import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs when the user taps a notification. It records the notification, then opens one screen.
 */
class OneSignalHandler(private val context: Context) : OneSignal.OSNotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenedResult) {
        val payload = result.notification.additionalData
        val title = result.notification.title ?: "Notification"
        val body = result.notification.body ?: ""
        
        // Save to local inbox
        saveNotificationToInbox(context, title, body)
        
        // optString gives "" for a missing key, and a null payload also gives "". Anything but
        // billing with an account number opens the inbox.
        val type = payload?.optString("type") ?: ""
        val acctNum = payload?.optString("account_number") ?: ""
        
        if (type == "billing" && acctNum.isNotEmpty()) {
            val intent = Intent(context, BillingActivity::class.java)
            intent.putExtra("account_number", acctNum)
            // A context that is not an Activity needs a new task to start an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            val intent = Intent(context, InboxActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private fun saveNotificationToInbox(context: Context, title: String, body: String) {
        // This uses the same file as NotificationStorage, but the key "inbox_messages" and the
        // field "body" differ from the ones it reads.
        val prefs = context.getSharedPreferences("ALOJA_PREFS", Context.MODE_PRIVATE)
        val str = prefs.getString("inbox_messages", "[]") ?: "[]"
        val arr = JSONArray(str)
        
        // Locale.ENGLISH keeps month names and the AM/PM marker the same on every device locale.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH)
        val timestamp = dateFormat.format(Date())
        
        val obj = JSONObject()
        obj.put("title", title)
        obj.put("body", body)
        obj.put("timestamp", timestamp)
        
        // Add to front, keeping the earlier messages after it
        val newArr = JSONArray()
        newArr.put(obj)
        for (i in 0 until arr.length()) {
            newArr.put(arr.get(i))
        }
        prefs.edit().putString("inbox_messages", newArr.toString()).apply()
    }
}
