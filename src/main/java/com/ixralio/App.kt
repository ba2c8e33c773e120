package com.ixralio

import android.app.Application
import com.onesignal.OneSignal

class App : Application() {

    companion object {
        /**
         * Assigned in onCreate, so reading it before Application.onCreate has run throws
         * UninitializedPropertyAccessException. Only App can set it.
         */
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()

        // Save instance for use in other activities
        instance = this

        // Initialize OneSignal SDK
        OneSignal.initWithContext(this)
        OneSignal.setAppId(BuildConfig.ONESIGNAL_APP_ID)

        // Foreground handling (when app is open)
        val notificationHandler = MyNotificationHandler()
        OneSignal.setNotificationWillShowInForegroundHandler(notificationHandler)

        // Background/opened handling (when user taps notification)
        OneSignal.setNotificationOpenedHandler(OneSignalHandler(this))
    }
}
