package com.ixralio

import android.os.Looper
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/** An HTTPS server on 127.0.0.1:443, where the hosts file sends api.example and billing.example. */
fun backend(vararg bodies: String): MockWebServer {
    val password = "changeit".toCharArray()
    val keys = KeyStore.getInstance("PKCS12")
    File("stubs/keystore.p12").inputStream().use { keys.load(it, password) }
    val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
    factory.init(keys, password)
    val ssl = SSLContext.getInstance("TLS")
    ssl.init(factory.keyManagers, null, null)
    val server = MockWebServer()
    server.useHttps(ssl.socketFactory, false)
    bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
    server.start(InetAddress.getByName("127.0.0.1"), 443)
    return server
}

/** Runs the main looper until the condition holds, while OkHttp's threads answer. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
