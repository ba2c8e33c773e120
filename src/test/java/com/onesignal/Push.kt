/*
 * Builds an OSNotification from a payload JSON that holds the title, the alert and a "custom"
 * string carrying an id and the data. receive wraps it in a controller and event and calls the
 * registered foreground handler directly. open calls the registered opened handler with an Opened
 * action. Both use the handlers OneSignal holds, so the app must have registered them before
 * either is called.
 */
package com.onesignal

import org.json.JSONObject

/**
 * Plays the push service's part: builds a notification from an FCM-style payload and fires the
 * handlers that the app registered with OneSignal, as the SDK does when a push arrives or is
 * opened. It lives in com.onesignal because those members are package-private.
 */
object Push {
    private fun notification(title: String, body: String, data: JSONObject): Pair<OSNotification, JSONObject> {
        // nanoTime gives each call its own notification id.
        val custom = JSONObject().put("i", "id-${System.nanoTime()}").put("a", data)
        // "custom" is stored as a JSON string, not as a nested object.
        val payload = JSONObject().put("title", title).put("alert", body).put("custom", custom.toString())
        return OSNotification(payload) to payload
    }

    fun receive(title: String, body: String, data: JSONObject = JSONObject()) {
        val (notification, payload) = notification(title, body, data)
        // The last argument is the current time in seconds.
        val controller = OSNotificationController(OneSignal.appContext, notification, payload, false, true, System.currentTimeMillis() / 1000)
        OneSignal.notificationWillShowInForegroundHandler.notificationWillShowInForeground(OSNotificationReceivedEvent(controller, notification))
    }

    fun open(title: String, body: String, data: JSONObject = JSONObject()) {
        val action = OSNotificationAction(OSNotificationAction.ActionType.Opened, null)
        OneSignal.notificationOpenedHandler.notificationOpened(OSNotificationOpenedResult(notification(title, body, data).first, action))
    }
}
