/*
 * Shared test setup. AppTest gives each test the application, the "ALOJA_PREFS" preferences, a
 * launch helper, an offline switch and a server slot that is shut down afterwards. backend serves
 * queued bodies over HTTPS on the loopback port the app's fixed URLs reach. waitUntil pumps the
 * main looper, because OkHttp callbacks run elsewhere and post their UI work to it.
 */
package com.ixralio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app as its manifest joins it, and the local backend that a test may start. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    val prefs = app.getSharedPreferences("ALOJA_PREFS", Context.MODE_PRIVATE)
    var server: MockWebServer? = null

    @After
    fun stop() {
        server?.shutdown()
    }

    /** Launches an activity, with the account number extra when one is given. */
    inline fun <reified T : Activity> launch(account: String? = null): T {
        val intent = Intent(app, T::class.java)
        account?.let { intent.putExtra("account_number", it) }
        // setup runs onCreate, so any request the activity makes is already sent when this
        // returns.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Runs the block with no active network. */
    fun offline(block: () -> Unit) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        // The old network info is saved first and restored after the block.
        shadowOf(manager).setActiveNetworkInfo(null)
        block()
        shadowOf(manager).setActiveNetworkInfo(network)
    }
}

/** An HTTPS server on 127.0.0.1:443, where the hosts file sends api.example and billing.example. */
fun backend(vararg bodies: String): MockWebServer {
    val password = "changeit".toCharArray()
    val keys = KeyStore.getInstance("PKCS12")
    // The path is relative, so it resolves against the working directory, which is the project
    // root.
    File("stubs/keystore.p12").inputStream().use { keys.load(it, password) }
    val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
    factory.init(keys, password)
    val ssl = SSLContext.getInstance("TLS")
    // Only the server key is needed. The null trust managers and random source take the defaults.
    ssl.init(factory.keyManagers, null, null)
    val server = MockWebServer()
    server.useHttps(ssl.socketFactory, false)
    // Each body answers one request, in queue order.
    bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
    // 443 is the default HTTPS port, which the app's URLs use.
    server.start(InetAddress.getByName("127.0.0.1"), 443)
    return server
}

/** Runs the main looper until the condition holds, while OkHttp's threads answer. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // idle runs what is already posted, such as runOnUiThread blocks from OkHttp callbacks.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // After 10 s without success this throws IllegalStateException("timed out").
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
