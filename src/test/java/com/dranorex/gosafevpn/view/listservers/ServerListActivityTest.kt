/*
 * Tests the server list both alone and as opened from the home screen, fed servers.json through
 * the MockWebServer. Robolectric records started activities instead of running them. The test
 * therefore builds each one from the recorded intent and hands results back with receiveResult.
 * TestApi clears AppGosafe.cachedServerResponse before each test, so each test's first open
 * fetches from the server.
 */
package com.dranorex.gosafevpn.view.listservers

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.vpn.home.VpnFragment
import com.dranorex.gosafevpn.AppGosafe
import com.dranorex.gosafevpn.R
import com.dranorex.gosafevpn.idleUntil
import com.dranorex.gosafevpn.model.Server
import com.dranorex.gosafevpn.TestApi
import com.dranorex.gosafevpn.view.MainActivity
import com.dranorex.gosafevpn.view.premium.UpgrateActivity
import com.google.gson.Gson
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
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServerListActivityTest {
    @get:Rule
    val testApi = TestApi()
    private val api = testApi.server
    private val servers = File("stubs/server/servers.json").readText()

    private fun openList(): ServerListActivity {
        val activity = Robolectric.buildActivity(ServerListActivity::class.java).setup().get()
        // Waits for any rows rather than a set count, so it also fits a reopen served from the
        // cache.
        idleUntil { list(activity).adapter!!.itemCount > 0 }
        return activity
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rcvList)

    /**
     * findViewsWithText matches any text that contains name, ignoring case. single() fails unless
     * exactly one view matches, and the click goes to that view's parent.
     */
    private fun tap(activity: Activity, name: String) {
        val found = ArrayList<View>()
        list(activity).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT)
        (found.single().parent as View).performClick()
    }

    @Test
    fun pickFromHomeScreenConnectsToPickedServer() {
        api.enqueue(MockResponse().setBody(servers))
        api.enqueue(MockResponse().setBody("""{"content":"ok"}"""))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.container) as VpnFragment
        fragment.binding.serverSelectButton.performClick()
        // The recorded intent is used to build the list screen by hand.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ServerListActivity::class.java.name, request.intent.component!!.className)

        val list = Robolectric.buildActivity(ServerListActivity::class.java, request.intent).setup().get()
        idleUntil { list(list).adapter!!.itemCount == 3 }
        assertEquals("/servers", api.takeRequest().path)
        tap(list, "Japan Free")
        assertTrue(list.isFinishing)
        // Passes the list's result code and intent back to the home screen, as the framework would
        // after finish.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)

        assertEquals("Japan Free", fragment.binding.serverNameText.text.toString())
        // One second of clock time runs delayed work, which must start a further activity for a
        // result; that activity is answered with RESULT_OK.
        shadowOf(main.mainLooper).idleFor(1, TimeUnit.SECONDS)
        val consent = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null)
        assertEquals("Japan Free", fragment.server.hostName)
        // g.a.a.a keeps the last user name it was given, and TestApi clears it, so jp1 can only
        // come from this connect.
        assertEquals("jp1", g.a.a.a.userName)
    }

    @Test
    fun listIsCachedAndRefreshFetchesAgain() {
        api.enqueue(MockResponse().setBody(servers))
        openList()
        assertEquals(3, AppGosafe.cachedServerResponse!!.data.size)

        val reopened = openList()
        // Still only one request, because the reopened screen read the cache.
        assertEquals(1, api.requestCount)

        // A one-server reply, unlike the three in the cache, so a row count of 1 proves the
        // refresh fetched again.
        api.enqueue(MockResponse().setBody("""{"data":[{"hostName":"Korea Free","type":"free"}]}"""))
        val refresh = reopened.findViewById<SwipeRefreshLayout>(R.id.swRefresh)
        // The listener is private, so it is read by reflection and called as a swipe would call
        // it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
                .apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        idleUntil { list(reopened).adapter!!.itemCount == 1 }
        assertEquals("Korea Free", AppGosafe.cachedServerResponse!!.data[0].hostName)
    }

    @Test
    fun searchNarrowsListAndEmptyTextShowsAll() {
        api.enqueue(MockResponse().setBody(servers))
        val activity = openList()
        val search = activity.findViewById<android.widget.EditText>(R.id.edtSearch)

        search.setText("japan")
        // Filtering happens on setText itself, without idling, and ignores case.
        assertEquals(1, list(activity).adapter!!.itemCount)
        search.setText("se")
        // se occurs in none of the three host names, yet one row stays, so the match does not rest
        // on the host name alone.
        assertEquals(1, list(activity).adapter!!.itemCount)
        search.setText("")
        assertEquals(3, list(activity).adapter!!.itemCount)
    }

    @Test
    fun premiumServerNeedsUpgradeFirst() {
        api.enqueue(MockResponse().setBody(servers))
        val activity = openList()
        tap(activity, "Sweden Premium")

        val upgrade = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UpgrateActivity::class.java.name, upgrade.intent.component!!.className)
        // The server travels to the upgrade screen as a JSON string extra named server.
        val sent = Gson().fromJson(upgrade.intent.getStringExtra("server"), Server::class.java)
        assertEquals("Sweden Premium", sent.hostName)

        shadowOf(activity).receiveResult(upgrade.intent, Activity.RESULT_CANCELED, null)
        // A cancel leaves the list open; only RESULT_OK finishes it with the chosen server.
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(upgrade.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The returned extra is a different object from sent, so this check needs Server to
        // compare by value.
        assertEquals(sent, shadowOf(activity).resultIntent.getSerializableExtra("server"))
    }
}
