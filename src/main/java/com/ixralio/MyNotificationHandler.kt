package com.ixralio

import android.content.Intent
import android.util.Log
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal

class MyNotificationHandler : OneSignal.OSNotificationWillShowInForegroundHandler, OneSignal.OSNotificationOpenedHandler {

    override fun notificationWillShowInForeground(event: OSNotificationReceivedEvent) {
        val notification = event.notification

        // The id is the time the push was sent, in milliseconds, so opening it later finds this entry.
        val id = (notification.sentTime * 1000).toString()
        val title = notification.title ?: "Notification"
        val body = notification.body ?: "No content"

        // Save immediately on receive
        val context = App.instance.applicationContext
        // Saving happens before event.complete, so a notification is stored even while the app is
        // in the foreground.
        NotificationStorage.saveNotification(context, title, body, id)

        // Log for debugging
        Log.d("NOTIF_RECEIVED", "Saved on receive: $title - $body")

        // Show the notification unchanged
        event.complete(notification)
    }

    /**
     * Opening saves the notification under the same sent-time id, so one that was received in the
     * foreground and then opened is stored once.
     */
    override fun notificationOpened(result: OSNotificationOpenedResult) {
        val context = App.instance.applicationContext
        val id = (result.notification.sentTime * 1000).toString()
        val title = result.notification.title ?: "Notification"
        val body = result.notification.body ?: "No content"

        // Save again as a backup
        NotificationStorage.saveNotification(context, title, body, id)

        // Navigate to Inbox
        val intent = Intent(context, InboxActivity::class.java)
        // NEW_TASK is needed because the start comes from the application context rather than an
        // Activity. CLEAR_TOP clears any activities above an existing InboxActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)

        // Log for debugging
        Log.d("NOTIF_OPENED", "Opened and saved: $title - $body")
    }
}
