package com.ixralio

import android.content.Intent
import android.util.Log
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal

class MyNotificationHandler : OneSignal.OSNotificationWillShowInForegroundHandler, OneSignal.OSNotificationOpenedHandler {

    override fun notificationWillShowInForeground(event: OSNotificationReceivedEvent) {
        val notification = event.notification

        // The id is the current time in milliseconds, not the notification's own id.
        val id = System.currentTimeMillis().toString()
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
     * Opening saves the notification again under a new timestamp id. A notification that was
     * received in the foreground and then opened is therefore stored twice.
     */
    override fun notificationOpened(result: OSNotificationOpenedResult) {
        val context = App.instance.applicationContext
        val id = System.currentTimeMillis().toString()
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
