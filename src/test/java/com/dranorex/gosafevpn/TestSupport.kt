/*
 * Shared pieces for the Robolectric tests: a JUnit rule that wraps each test, and a wait that
 * pumps the main looper while other threads work.
 */
package com.dranorex.gosafevpn

import android.net.Uri
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.review.ReviewManager
import de.blinkt.openvpn.core.OpenVPNService
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs a MockWebServer for each test where the api_url setting points. Before that it clears what
 * lives across tests in one class loader: the cached list, the engine's state, the stand-ins' test
 * settings and the local broadcast receivers of earlier tests' screens.
 */
class TestApi : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        // Clearing the private singleton makes the next getInstance build a fresh manager, so
        // receivers left by earlier tests' screens hear nothing from this test.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        AppGosafe.cachedServerResponse = null
        OpenVPNService.J0()
        g.a.a.a.userName = null
        AppUpdateManager.installStatus = InstallStatus.UNKNOWN
        BillingClient.testPurchase = null
        ReviewManager.requestFails = false
        // The port comes from api_url, so the app's requests land on this server; start throws if
        // the port is still held.
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).port)
    }

    override fun after() = server.shutdown()
}

/**
 * Runs the main looper until the condition holds, while requests finish on their own threads.
 */
fun idleUntil(condition: () -> Boolean) {
    // That gives about 500 rounds of a 10 ms sleep before check throws IllegalStateException.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        // Idling before testing lets a condition that already-posted work meets return without any
        // sleep.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
        Thread.sleep(10)
    }
}
