package com.dranorex.gosafevpn

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.vpn.home.VpnFragment
import com.dranorex.gosafevpn.view.MainActivity
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var api: MockWebServer

    @Before
    fun setUp() {
        api = startApi()
    }

    @After
    fun tearDown() {
        api.shutdown()
    }

    @Test
    fun startShowsHomeScreenAndDrawer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(fragment is VpnFragment)
        assertEquals(activity.getString(R.string.connected_server),
                activity.findViewById<TextView>(R.id.serverNameText).text.toString())
        val drawer = activity.findViewById<RecyclerView>(R.id.serverListRv)
        val names = (0 until drawer.childCount).map {
            drawer.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString()
        }
        assertEquals(listOf("Select Location", "Speed Test", "Upgrade Premium", "Supporter", "Rate"), names)
        assertNotNull(drawer.getChildAt(0).findViewById<android.widget.ImageView>(R.id.imgFlag).drawable)
    }
}
