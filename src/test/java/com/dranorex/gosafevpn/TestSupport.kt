package com.dranorex.gosafevpn

import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.InstallStatus
import de.blinkt.openvpn.core.OpenVPNService
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/**
 * Starts a MockWebServer where the api_url setting points, after clearing what lives across tests
 * in one class loader: the cached list, the engine's status, the stand-ins' test settings and the
 * local broadcast receivers of earlier tests' screens.
 */
fun startApi(): MockWebServer {
    LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    AppGosafe.cachedServerResponse = null
    OpenVPNService.J0()
    AppUpdateManager.installStatus = InstallStatus.UNKNOWN
    BillingClient.testPurchase = null
    return MockWebServer().apply { start(8089) }
}

/**
 * Runs the main looper until the condition holds, while requests finish on their own threads.
 */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
        Thread.sleep(10)
    }
}
