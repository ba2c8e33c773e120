/*
 * Handles a tapped push notification: it stores the notification's title and body in the local
 * inbox, then opens a screen chosen from the payload's extra data.
 */
package com.ixralio

import android.content.Context
import android.content.Intent

import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal

class OneSignalHandler(private val context: Context) : OneSignal.OSNotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenedResult) {
        val payload = result.notification.additionalData
        val title = result.notification.title ?: "Notification"
        val body = result.notification.body ?: ""
        
        // Save to local inbox, under the sent time that MyNotificationHandler also stores it by
        NotificationStorage.saveNotification(context, title, body, (result.notification.sentTime * 1000).toString())
        
        // With no additional data, both values are empty, so the inbox opens.
        val type = payload?.optString("type") ?: ""
        val acctNum = payload?.optString("account_number") ?: ""
        
        // Only the billing type with a nonempty account number leads to billing; billing without
        // an account_number falls through to the inbox.
        if (type == "billing" && acctNum.isNotEmpty()) {
            val intent = Intent(context, BillingActivity::class.java)
            intent.putExtra("account_number", acctNum)
            // The context need not be an activity, and starting an activity from a non-activity
            // context needs a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            val intent = Intent(context, InboxActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
