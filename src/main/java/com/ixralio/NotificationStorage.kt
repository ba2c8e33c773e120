/*
 * Keeps a newest-first list of notifications as one JSON array string in SharedPreferences under a
 * single key. Each save reads the whole array, skips a duplicate, puts the new entry in front and
 * writes the result back. Reading and clearing use the same key, so a store that is empty or was
 * cleared reads as an empty array.
 */
package com.ixralio

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

object NotificationStorage {
    private const val PREFS_NAME = "ALOJA_PREFS"
    private const val KEY_NOTIFICATIONS = "notification_list"

    fun saveNotification(context: Context, title: String, message: String, timestamp: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val str = prefs.getString(KEY_NOTIFICATIONS, "[]") ?: "[]"
        val arr = JSONArray(str)
        // A notification that was received and then opened is already stored under its sent time.
        for (i in 0 until arr.length()) {
            val old = arr.getJSONObject(i)
            // A match needs both the timestamp and the title to be equal; the message is not
            // compared, so an entry with the same title and timestamp but new text is dropped.
            if (old.optString("timestamp") == timestamp && old.optString("title") == title) return
        }

        val obj = JSONObject().apply {
            put("title", title)
            put("message", message)
            put("timestamp", timestamp)
        }

        val newArr = JSONArray()
        newArr.put(obj)

        // Newest entry first, followed by the older ones; at most 50 are kept
        for (i in 0 until arr.length()) {
            newArr.put(arr.getJSONObject(i))
        }
        // Example: with 50 stored, the new entry makes 51, and the oldest, at index 50, is
        // removed.
        while (newArr.length() > 50) {
            newArr.remove(newArr.length() - 1)
        }

        prefs.edit()
            .putString(KEY_NOTIFICATIONS, newArr.toString())
            .apply()
    }

    fun getNotifications(context: Context): JSONArray {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val str = prefs.getString(KEY_NOTIFICATIONS, "[]")
        return JSONArray(str)
    }

    fun clear(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().remove(KEY_NOTIFICATIONS).apply()
    }
}
