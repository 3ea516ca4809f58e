/*
 * Drives the home VpnFragment inside MainActivity under Robolectric. Engine states reach it as
 * local "connectionState" broadcasts, and its log posts are answered by the TestApi mock server.
 * The tests cover connecting (VPN consent, engine values and the connected log), the text for each
 * state and for traffic, replaying a running connection, stepping through alternate credentials
 * after failed logins, the disconnect confirmation, error paths, reports, the banner, and saving
 * the chosen server. loggedContent takes logs in the order the fragment posts them, so every test
 * has to consume earlier logs before checking later ones.
 */
package app.vpn.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.vpn.ServerStorage
import com.dranorex.gosafevpn.R
import com.dranorex.gosafevpn.idleUntil
import com.dranorex.gosafevpn.model.Server
import com.dranorex.gosafevpn.model.ServerAuth
import com.dranorex.gosafevpn.TestApi
import com.dranorex.gosafevpn.view.MainActivity
import com.google.android.gms.ads.AdView
import com.vpnclient.core.InAppHelper
import de.blinkt.openvpn.core.OpenVPNService
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VpnFragmentTest {
    /**
     * The rule that provides the mock server the app's API requests go to; api is that
     * MockWebServer.
     */
    @get:Rule
    val testApi = TestApi()
    private val api = testApi.server
    /**
     * The three alternate credentials all differ from the server's own "vpn" pair, so the engine's
     * user name shows which entry is in use.
     */
    private val japan = Server("Japan Free", null, "remote jp.vpn.example 1194", "vpn", "vpn", "free", "JP",
            listOf(ServerAuth("jp1", "pass1"), ServerAuth("jp2", "pass2"), ServerAuth("jp3", "pass3")))

    @Before
    fun setUp() {
        // The mock server answers requests in order and uses each reply once. Five replies cover
        // the most log posts any test makes: the auth failure test makes four.
        repeat(5) { api.enqueue(MockResponse().setBody("""{"content":"ok"}""")) }
    }

    private fun start(): Pair<Activity, VpnFragment> {
        // setup takes the activity through create, start, resume and visible, so the fragment's
        // view exists when the test begins.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.container) as VpnFragment
    }

    private fun broadcast(state: String) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(Intent("connectionState").putExtra("state", state))
        idleUntil { true }
    }

    /** Taps connect and grants the VPN permission that the tap asks for. */
    private fun connect(activity: Activity, fragment: VpnFragment) {
        fragment.binding.vpnBtn.performClick()
        // nextStartedActivityForResult gives the consent intent and its request code, which
        // receiveResult needs to deliver the answer to the right caller.
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
    }

    /**
     * Waits up to five seconds for the next request and returns its body as text; if nothing
     * arrives, the !! fails the test.
     */
    private fun loggedContent() = api.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()

    @Test
    fun connectStartsEngineWithFirstAuthEntryAndFollowsConnected() {
        val (activity, fragment) = start()
        fragment.server = japan
        connect(activity, fragment)

        assertEquals("Connecting...", fragment.binding.connectionStatusText.text.toString())
        // Config and country in g.a.a.a must come from japan, while the credentials must come from
        // the first ServerAuth entry and not from the server's own pair.
        assertEquals("remote jp.vpn.example 1194", g.a.a.a.config)
        assertEquals("JP", g.a.a.a.country)
        assertEquals("jp1", g.a.a.a.userName)
        assertEquals("pass1", g.a.a.a.password)

        // The connected state shows the stats row and hides the status text. Its log joins the
        // "VPN: " prefix, the status and the hostName with newlines.
        idleUntil { fragment.binding.statsLayout.visibility == View.VISIBLE }
        assertEquals(View.GONE, fragment.binding.connectionStatusText.visibility)
        assertEquals("""{"content":"VPN: \nStatus: Connected\nJapan Free"}""", loggedContent())
    }

    @Test
    fun engineStatesAndTrafficShowTheirTexts() {
        val (_, fragment) = start()
        fragment.server = japan
        // Each engine state has its own detail line; the states are sent one after another to the
        // same fragment.
        val texts = mapOf("WAIT" to "waiting for server connection!!", "AUTH" to "server authenticating!!",
                "RECONNECTING" to "Reconnecting...", "NONETWORK" to "No network connection")
        for ((state, text) in texts) {
            broadcast(state)
            assertEquals(text, fragment.binding.statusDetailText.text.toString())
        }
        // This broadcast has no state extra, so only the traffic fields change; lastPacketReceive
        // "3" is shown as "Packet Received: 3 second ago".
        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(Intent("connectionState")
                .putExtra("duration", "00:01:02").putExtra("lastPacketReceive", "3")
                .putExtra("byteIn", "10 kB").putExtra("byteOut", "2 kB"))
        idleUntil { true }
        assertEquals("00:01:02", fragment.binding.durationText.text.toString())
        assertEquals("Packet Received: 3 second ago", fragment.binding.lastPacketText.text.toString())
        assertEquals("10 kB", fragment.binding.byteInText.text.toString())
        assertEquals("2 kB", fragment.binding.byteOutText.text.toString())
    }

    @Test
    fun viewReplaysRunningConnectionSilently() {
        // The engine state is set before the activity exists, so the new view has to read the
        // current state when it is created.
        OpenVPNService.updateState(RuntimeEnvironment.getApplication(), "CONNECTED")
        val (_, fragment) = start()

        assertTrue(fragment.connected)
        assertEquals(View.VISIBLE, fragment.binding.statsLayout.visibility)
        // No request reaches the mock server, which shows that replaying a running connection
        // posts no connected log.
        assertEquals(0, api.requestCount)
    }

    @Test
    fun failedAuthRetriesNextEntriesThenGivesUp() {
        val (activity, fragment) = start()
        fragment.server = japan
        connect(activity, fragment)
        idleUntil { fragment.connected }
        // Taking the connected log off the queue here means the reads at the end see only the
        // failure logs.
        loggedContent()

        // Each AUTH_FAILED followed by DISCONNECTED moves to the next credential: jp1, then jp2,
        // then jp3.
        for (user in listOf("jp2", "jp3")) {
            broadcast("AUTH_FAILED")
            broadcast("DISCONNECTED")
            assertEquals(user, g.a.a.a.userName)
        }
        // After jp3 no entry is left, so this pair ends in the plain disconnected state with the
        // connect button showing again.
        broadcast("AUTH_FAILED")
        broadcast("DISCONNECTED")
        assertEquals("Disconnected", fragment.binding.connectionStatusText.text.toString())
        assertEquals(View.VISIBLE, fragment.binding.vpnBtn.visibility)
        assertFalse(fragment.connected)
        // Three more posts follow the three failures; the check only requires one of them to be
        // the UserReconnect auth failure log.
        val logs = (1..3).map { loggedContent() }
        assertTrue(logs.toString(), logs.contains("""{"content":"Auth FAIL: \nStatus: UserReconnect\nJapan Free"}"""))
    }

    @Test
    fun disconnectAsksFirstAndStopsEngineOnYes() {
        val (activity, fragment) = start()
        fragment.server = japan
        connect(activity, fragment)
        idleUntil { fragment.binding.statsLayout.visibility == View.VISIBLE }

        // While connected, a tap asks for confirmation instead of disconnecting straight away.
        fragment.binding.vpnBtn.performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.connection_close_confirm),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative answer closes the dialog and keeps the connection up.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { true }
        assertTrue(fragment.connected)

        fragment.binding.vpnBtn.performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive answer stops the engine; the test waits for that before checking the
        // fragment's state.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { OpenVPNService.s0() == null }
        assertFalse(fragment.connected)
        assertEquals("Disconnected", fragment.binding.connectionStatusText.text.toString())
    }

    @Test
    fun connectErrorPaths() {
        val (activity, fragment) = start()
        // No server chosen yet: the engine is not started and the button shows the failed state.
        connect(activity, fragment)
        // The engine's user name stays null, which shows that no engine values were set.
        assertNull(g.a.a.a.userName)
        assertEquals("Disconnected", fragment.binding.connectionStatusText.text.toString())

        fragment.server = japan
        fragment.binding.vpnBtn.performClick()
        val consent = shadowOf(activity).nextStartedActivityForResult
        // Cancelling the consent screen leaves the engine unset and shows the deny toast,
        // including its trailing space.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Permission Deny !! ", ShadowToast.getTextOfLatestToast())
        assertNull(g.a.a.a.userName)

        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // With no active network the tap shows the offline toast, and no consent result is fed in
        // afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        fragment.binding.vpnBtn.performClick()
        assertEquals("you have no internet connection !!", ShadowToast.getTextOfLatestToast())
        assertNull(g.a.a.a.userName)
    }

    @Test
    fun viewRecreatedWhileAttachedHandlesEachStateOnce() {
        val (_, fragment) = start()
        fragment.server = japan
        // Detach and attach destroy and rebuild the view while the same fragment instance stays,
        // so any state receiver from the old view would still be registered alongside the new one.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()

        broadcast("CONNECTED")
        loggedContent()
        // A second log within one second would mean the state was handled twice; null shows it was
        // handled once.
        assertNull(api.takeRequest(1, TimeUnit.SECONDS))
    }

    @Test
    fun reportSendsUserReport() {
        val (_, fragment) = start()
        // With no server chosen yet the report goes without a server name.
        for ((server, name) in listOf(null to "", japan to "Japan Free")) {
            fragment.server = server
            fragment.binding.reportButton.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)

            val report = ArrayList<View>()
            // The REPORT button is found by its text in the dialog's window, and exactly one view
            // must match.
            dialog.window!!.decorView.findViewsWithText(report, "REPORT", View.FIND_VIEWS_WITH_TEXT)
            report.single().performClick()
            assertEquals("Thanks for report!", ShadowToast.getTextOfLatestToast())
            // The log content is "Server Error: ", then the UserReport status, then the hostName,
            // or nothing when no server is chosen.
            assertEquals("""{"content":"Server Error: \nStatus: UserReport\n$name"}""", loggedContent())
        }
    }

    @Test
    fun bannerShowsUnlessPremiumIsBought() {
        val (_, fragment) = start()
        assertEquals(View.VISIBLE, fragment.binding.adView.visibility)
        // A non-null request shows that the banner asked for an ad, not only that it is visible.
        assertNotNull((fragment.binding.adView as AdView).request)

        // The purchase flag is kept in preferences that outlive the first activity, so a second
        // start within the same test sees premium.
        InAppHelper.getInstance().savePurchase()
        val (_, premium) = start()
        assertEquals(View.GONE, premium.binding.adView.visibility)
    }

    @Test
    fun chosenServerIsSavedOnStopAndRestored() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.container) as VpnFragment
        fragment.server = japan
        // Stopping the activity is what saves the server. A fresh ServerStorage reads it back, and
        // data class equality compares every field, including the credential list.
        controller.pause().stop()
        assertEquals(japan, ServerStorage(controller.get()).savedServer)

        // A new activity restores the saved server and shows its hostName.
        val (_, restarted) = start()
        assertEquals("Japan Free", restarted.binding.serverNameText.text.toString())
    }
}
