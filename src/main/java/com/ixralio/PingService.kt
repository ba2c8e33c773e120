package com.ixralio

import android.app.Service
import android.content.Intent
import android.os.IBinder

import java.io.IOException
import java.net.InetAddress
import java.net.Socket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PingService : Service() {
    private var pingJob: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The IO dispatcher keeps the blocking network calls off the main thread. A later start
        // replaces the loop of an earlier one, so one loop runs and onDestroy stops it.
        pingJob?.cancel()
        pingJob = CoroutineScope(Dispatchers.IO).launch {
            // The loop stops when onDestroy cancels the job at delay. A blocking call already
            // running still finishes.
            while (isActive) {
                // Both addresses are settings in AlojaPrefs; the defaults are the branch router
                // and a public DNS server.
                val prefs = getSharedPreferences("AlojaPrefs", MODE_PRIVATE)
                val alojaOnline = pingHost(prefs.getString("alojaHost", null) ?: "192.168.143.1")
                val internetOnline = isInternetAvailable(prefs.getString("internetHost", null) ?: "8.8.8.8")
                
                val alojaStatus = if (alojaOnline) "Online" else "Offline"
                val internetStatus = if (internetOnline) "Online" else "Offline"

                // Save status
                prefs.edit().apply {
                    putString("lastAlojaStatus", alojaStatus)
                    putString("lastInternetStatus", internetStatus)
                    apply()
                }

                // Broadcast update
                val intentBroadcast = Intent("com.ixralio.STATUS_UPDATE")
                intentBroadcast.putExtra("alojaStatus", alojaStatus)
                intentBroadcast.putExtra("internetStatus", internetStatus)
                sendBroadcast(intentBroadcast)

                delay(5000) // Ping every 5 seconds
            }
        }
        // The system restarts the service after killing it, passing a null intent.
        return START_STICKY
    }

    private fun pingHost(host: String): Boolean {
        return try {
            val inet = InetAddress.getByName(host)
            // Waits up to 1000 ms. Any exception, including an unknown host, counts as offline.
            inet.isReachable(1000)
        } catch (e: Exception) {
            false
        }
    }

    private fun isInternetAvailable(host: String): Boolean {
        return try {
            // A TCP connect to DNS port 53 counts as internet. use closes the socket at once, and
            // no connect timeout is set.
            Socket(host, 53).use { }
            true
        } catch (e: IOException) {
            false
        }
    }

    override fun onDestroy() {
        pingJob?.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
