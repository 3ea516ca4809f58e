/*
 * Checks MainActivity under Robolectric: the home fragment and the drawer contents at start,
 * picking a server from the cached list, drawer items and toolbar buttons opening their screens,
 * the Select Location result reaching the home screen, the review flow, and the downloaded-update
 * prompt. Drawer rows are reached by child index, and the drawer's slide animation is advanced by
 * hand.
 */
package com.dranorex.gosafevpn

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.vpn.home.VpnFragment
import com.dranorex.gosafevpn.model.Server
import com.dranorex.gosafevpn.network.ServerResponse
import com.dranorex.gosafevpn.view.FeedbackActivity
import com.dranorex.gosafevpn.view.MainActivity
import com.dranorex.gosafevpn.view.listservers.ServerListActivity
import com.dranorex.gosafevpn.view.premium.UpgrateActivity
import com.dranorex.gosafevpn.view.speedtest.SpeedTestActivity
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.review.ReviewManager
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val testApi = TestApi()
    private val api = testApi.server

    private fun fragment(activity: MainActivity) =
            activity.supportFragmentManager.findFragmentById(R.id.container) as VpnFragment

    /**
     * Takes the RecyclerView's child at that index, which matches the item position while all five
     * rows are laid out in order.
     */
    private fun drawerItem(activity: Activity, position: Int) =
            activity.findViewById<RecyclerView>(R.id.serverListRv).getChildAt(position)

    /**
     * Collects the views in the window whose text or content description contains the given text.
     */
    private fun findText(activity: Activity, text: String) =
            ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /** Runs the drawer's slide as the screen's frames would. */
    private fun slide(drawer: DrawerLayout) {
        // Forty steps of 20 ms give the drawer 800 ms of clock time to finish sliding; idle then
        // runs the callbacks posted when the drawer settles.
        repeat(40) {
            SystemClock.sleep(20)
            drawer.computeScroll()
        }
        shadowOf(drawer.handler.looper).idle()
    }

    @Test
    fun startShowsHomeScreenAndDrawer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // With no cached server list, the name field shows the connected_server string.
        assertEquals(activity.getString(R.string.connected_server), fragment(activity).binding.serverNameText.text.toString())
        val names = (0 until 5).map { drawerItem(activity, it).findViewById<TextView>(R.id.txtName).text.toString() }
        // The drawer rows in their order; the other tests rely on these positions, with 0 for
        // Select Location and 4 for Rate.
        assertEquals(listOf("Select Location", "Speed Test", "Upgrade Premium", "Supporter", "Rate"), names)
        assertNotNull(drawerItem(activity, 0).findViewById<ImageView>(R.id.imgFlag).drawable)
    }

    @Test
    fun startTakesFirstFreeServerOfCachedList() {
        // The stub answer is read from a path relative to the test's working directory.
        val cached = Gson().fromJson(File("stubs/server/servers.json").readText(), ServerResponse::class.java)
        // The list is reversed so that it starts with a different entry, and the home screen must
        // still pick Japan Free.
        AppGosafe.cachedServerResponse = cached.copy(data = cached.data.reversed())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals("Japan Free", fragment(activity).binding.serverNameText.text.toString())
    }

    @Test
    fun drawerItemsAndToolbarButtonsOpenTheirScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val screens = listOf(ServerListActivity::class.java, SpeedTestActivity::class.java,
                UpgrateActivity::class.java, FeedbackActivity::class.java)
        // For each of the first four rows: open the drawer with the left toolbar button, run the
        // slide, tap the row, run the slide again, then expect the drawer closed and the matching
        // screen started.
        val started = screens.mapIndexed { position, screen ->
            activity.findViewById<View>(R.id.navbar_left).performClick()
            slide(drawer)
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))

            drawerItem(activity, position).performClick()
            slide(drawer)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            shadowOf(activity).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }
        }
        // Select Location's answer reaches the home screen.
        shadowOf(activity).receiveResult(started[0], Activity.RESULT_OK, Intent().putExtra("server", Server("Korea Free")))
        // Server("Korea Free") fills only the hostName, which is the field the name text shows.
        assertEquals("Korea Free", fragment(activity).binding.serverNameText.text.toString())
        // The right toolbar button and btnPremium are direct shortcuts to the speed test and
        // upgrade screens.
        activity.findViewById<View>(R.id.navbar_right).performClick()
        assertEquals(SpeedTestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.btnPremium).performClick()
        assertEquals(UpgrateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun rateRunsReviewFlow() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Position 4 is Rate; when the review request succeeds, finishing the flow shows the
        // thanks toast.
        drawerItem(activity, 4).performClick()

        assertEquals("Thanks for Reviewed!", ShadowToast.getTextOfLatestToast())

        // Offline, the review request fails and Rate has no review to show.
        ReviewManager.requestFails = true
        // The flag is set before this activity is built, so every review request this activity
        // makes fails.
        val offline = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // reset clears the earlier thanks toast, so the null check below reflects only this tap.
        ShadowToast.reset()
        drawerItem(offline, 4).performClick()
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadedUpdateOffersRestart() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Before any download finishes, the update message is absent.
        assertTrue(findText(controller.get(), "An update has just been downloaded.").isEmpty())

        // The status changes while the activity is running; going through pause and resume is what
        // brings the message up.
        AppUpdateManager.installStatus = InstallStatus.DOWNLOADED
        controller.pause().resume()
        // Idling the main looper runs the posted work that shows the message.
        shadowOf(controller.get().mainLooper).idle()
        assertEquals(1, findText(controller.get(), "An update has just been downloaded.").size)
        // Exactly one RESTART action must be present, and tapping it must move the status to
        // INSTALLED.
        findText(controller.get(), "RESTART").single().performClick()
        assertEquals(InstallStatus.INSTALLED, AppUpdateManager.installStatus)
    }
}
