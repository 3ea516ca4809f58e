/*
 * Drives the feedback, upgrade and speed test screens by tapping their views, with the
 * MockWebServer answering. Each test queues a reply before the tap that sends the request. It then
 * waits with idleUntil for the toast, finish or text that marks the outcome, and only after that
 * takes the recorded request. A test that sets no BillingClient.testPurchase gets none, because
 * TestApi clears it.
 */
package com.dranorex.gosafevpn.view

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.vpn.VpnState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.dranorex.gosafevpn.R
import com.dranorex.gosafevpn.idleUntil
import com.dranorex.gosafevpn.TestApi
import com.dranorex.gosafevpn.view.premium.UpgrateActivity
import com.dranorex.gosafevpn.view.speedtest.SpeedTestActivity
import com.vpnclient.core.InAppHelper
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerScreensTest {
    @get:Rule
    val testApi = TestApi()
    private val api = testApi.server

    /**
     * Only the newest toast counts, and its text must match exactly.
     */
    private fun waitForToast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun feedbackIsSentAndScreenCloses() {
        api.enqueue(MockResponse().setBody("""{"content":"ok"}"""))
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edtEmail).setText("me@example.com")
        activity.findViewById<EditText>(R.id.edtContent).setText("Slow in Japan")
        activity.findViewById<View>(R.id.btnSend).performClick()

        waitForToast("Thanks for report!")
        assertTrue(activity.isFinishing)
        val request = api.takeRequest()
        assertEquals("/report", request.path)
        assertEquals("""{"content":"me@example.com_Slow in Japan"}""", request.body.readUtf8())
    }

    @Test
    fun feedbackNeedsTextAndStaysOpenOnFailure() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnSend).performClick()
        // The empty-field check answers at once, without idling, and sends nothing.
        assertEquals("Please enter email and content!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, api.requestCount)

        api.enqueue(MockResponse().setResponseCode(500))
        // Content alone is enough to send: the request goes out while the email is still empty.
        activity.findViewById<EditText>(R.id.edtContent).setText("Slow")
        activity.findViewById<View>(R.id.btnSend).performClick()
        idleUntil { api.requestCount == 1 }
        // After the 500 reply the screen must stay open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun verifiedPurchaseMakesAppPremium() {
        api.enqueue(MockResponse().setBody("""{"status":1,"msg":"ok"}"""))
        // Set before the tap so that the billing flow hands back this purchase instead of null.
        BillingClient.testPurchase = Purchase("GPA.1", "token-1")
        val activity = Robolectric.buildActivity(UpgrateActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnBuy).performClick()

        // Finishing marks the end of the verify round trip, so the checks below wait for it.
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(InAppHelper.getInstance().isPurchased())
        assertTrue(VpnState.getInstance().isAdFree())
        val request = api.takeRequest()
        assertEquals("/purchase", request.path)
        // The product id is fixed at premium; the order id and token come from the billing
        // purchase.
        assertEquals("""{"productId":"premium","orderId":"GPA.1","purchaseToken":"token-1"}""", request.body.readUtf8())
    }

    @Test
    fun unpaidOrRejectedPurchaseChangesNothing() {
        val activity = Robolectric.buildActivity(UpgrateActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnBuy).performClick()
        // With no purchase the flow ends at once in a toast, before any request is sent.
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast())
        assertEquals(0, api.requestCount)

        api.enqueue(MockResponse().setBody("""{"status":0,"msg":"unpaid"}"""))
        BillingClient.testPurchase = Purchase("GPA.2", "token-2")
        activity.findViewById<View>(R.id.btnBuy).performClick()
        // Status 0 means not verified: a toast appears, the screen stays open and nothing turns
        // premium.
        waitForToast("Purchase not verified")
        assertFalse(activity.isFinishing)
        assertFalse(InAppHelper.getInstance().isPurchased())
    }

    @Test
    fun speedTestShowsMeasuredSpeedOrFailure() {
        // A 100 000 byte body gives the download something to time.
        api.enqueue(MockResponse().setBody("x".repeat(100_000)))
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        val speed = activity.findViewById<TextView>(R.id.txtSpeed)
        idleUntil { speed.text.endsWith(" Mbps") }
        assertTrue(speed.text.removeSuffix(" Mbps").toString().toDouble() > 0)

        api.enqueue(MockResponse().setResponseCode(404))
        // Nothing is tapped, because creating the screen starts the measurement. A second screen
        // is therefore built to meet the 404.
        val failed = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        idleUntil { failed.findViewById<TextView>(R.id.txtSpeed).text == "Speed test failed" }
    }
}
