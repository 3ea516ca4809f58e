/*
 * Hosts the main screen: a VPN fragment in the container, a side drawer whose menu rows come from
 * ServerAdapter, and toolbar buttons for the speed test and premium screens. onCreate wires these
 * in order, starts ads, runs a flexible in-app update check and prefetches review info in the
 * background. Drawer taps come back through onItemSelected, which maps row positions to screens. A
 * server picked in ServerListActivity returns through onActivityResult under request code 1 and
 * goes to mainFragment. A finished update download shows a snackbar whose action installs it; both
 * the install listener and each onResume check for this.
 */
package com.dranorex.gosafevpn.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.dranorex.gosafevpn.R
import com.dranorex.gosafevpn.model.Server
import com.dranorex.gosafevpn.util.loadFlag
import com.dranorex.gosafevpn.view.adapter.ServerAdapter
import com.dranorex.gosafevpn.view.listservers.ServerListActivity
import com.dranorex.gosafevpn.view.premium.UpgrateActivity
import com.dranorex.gosafevpn.view.speedtest.SpeedTestActivity
import app.vpn.home.VpnFragment
import app.vpn.home.viewmodel.LogViewModel

/**
 * Implements ItemSelectedListener so that ServerAdapter(this) can report drawer row taps back to
 * this activity.
 */
class MainActivity : AppCompatActivity(), ItemSelectedListener {

    private val logViewModel: LogViewModel by viewModels()
    private lateinit var reviewInfo: ReviewInfo
    private var mainFragment: VpnFragment? = null
    private lateinit var serverListRv: RecyclerView
    private var serverAdapter: ServerAdapter? = null

    private var drawerLayout: DrawerLayout? = null
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * The update flow starts only when the installed version has been stale for at least this many
     * days: with 1, a staleness of 0 is skipped and 1 or more proceeds.
     */
    private var minStalenessDays = 1
    private lateinit var manager: ReviewManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this)

        appUpdateManager = AppUpdateManagerFactory.create(this)
        manager = ReviewManagerFactory.create(this)

        // setupDrawer must run before the toolbar setup below, because it assigns drawerLayout
        // and mainFragment, which are later dereferenced with !! when the toggle is added and the
        // fragment is committed.
        setupDrawer()

        val navRight: View = findViewById(R.id.navbar_right)
        val navLeft: ImageButton = findViewById(R.id.navbar_left)

        val premium: ImageView = findViewById(R.id.btnPremium)


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the action bar is non-null here;
        // hiding the title leaves the layout's own views in the toolbar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Added as a drawer listener so the toolbar's navigation icon follows the drawer as it
        // slides.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        drawerLayout!!.addDrawerListener(toggle)

        navRight.setOnClickListener {
            val intent = Intent(this, SpeedTestActivity::class.java)
            startActivity(intent)
        }

        premium.setOnClickListener {
            val intent = Intent(this, UpgrateActivity::class.java)
            startActivity(intent)
        }
        navLeft.setOnClickListener { toggleDrawer() }


        // A new VpnFragment replaces whatever is in the container on every onCreate, and the tag
        // is the name the fragment manager keeps it under.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, mainFragment!!, "MainFragment")
                .commit()
        checkForAppUpdate()
        // Builds the same five-row list again and hands it to the adapter, after setupDrawer has
        // already done this.
        drawerItems = getDrawerItems()
        serverAdapter?.setServers(drawerItems)



        // The request finishes asynchronously, so reviewInfo may still be uninitialized when the
        // drawer is first used.
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                reviewInfo = task.result
            }
        }
    }

    private fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.clientVersionStalenessDays() != null
                    && appUpdateInfo.clientVersionStalenessDays()!! >= minStalenessDays
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Request code 10 is not the server-list code 1, so onActivityResult ignores the
                // result of this flow.
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        this, 10)
            }
        }
        // The listener sits on the local manager created in this method; when the background
        // download ends, the user is asked to restart.
        appUpdateManager.registerListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar()
            }
        }
    }

    private fun toggleDrawer() {
        if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout!!.closeDrawer(GravityCompat.START)
        } else {
            drawerLayout!!.openDrawer(GravityCompat.START)
        }
    }

    private var drawerItems: List<Server> = ArrayList()

    /**
     * Each drawer row is a Server whose first argument is its label; the list order fixes the
     * positions that onItemSelected switches on.
     */
    private fun getDrawerItems(): List<Server> {
        val items: MutableList<Server> = ArrayList()
        items.add(Server("Select Location", loadFlag(R.drawable.usa_flag), "us.ovpn", "YOUR_VPN_USERNAME", "YOUR_VPN_PASSWORD"))
        items.add(Server("Speed Test", loadFlag(R.drawable.japan), "japan.ovpn", "vpn", "vpn"))
        items.add(Server("Upgrade Premium", loadFlag(R.drawable.sweden), "sweden.ovpn", "vpn", "vpn"))
        items.add(Server("Supporter", loadFlag(R.drawable.korea), "korea.ovpn", "vpn", "vpn"))
        items.add(Server("Rate", loadFlag(R.drawable.korea), "korea.ovpn", "vpn", "vpn"))
        return items
    }

    /**
     * Builds the drawer list: a vertical LinearLayoutManager, and an adapter that reports taps to
     * this activity.
     */
    private fun setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout)
        mainFragment = VpnFragment()
        serverListRv = findViewById(R.id.serverListRv)
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        serverListRv.setHasFixedSize(true)
        serverListRv.layoutManager = LinearLayoutManager(this);
        serverAdapter = ServerAdapter(this)
        serverListRv.adapter = serverAdapter
        drawerItems = getDrawerItems()
        serverAdapter?.setServers(drawerItems)
    }

    /**
     * LENGTH_INDEFINITE keeps the message visible until the user acts on it or dismisses it.
     * RESTART calls completeUpdate on the field manager, which installs the downloaded update.
     */
    private fun showUpdateSnackbar() {
        val snackbar = Snackbar.make(
                findViewById(R.id.drawer_layout),
                "An update has just been downloaded.",
                Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction("RESTART") {
            appUpdateManager.completeUpdate() }
        snackbar.setActionTextColor(resources.getColor(R.color.colorAccent));
        snackbar.show()

    }

    /**
     * Positions follow the order of getDrawerItems, so reordering that list changes which screen
     * each drawer item opens.
     */
    override fun onItemSelected(position: Int) {
        when (position) {
            0 -> {
                val intent = Intent(this, ServerListActivity::class.java)
                // Request code 1 is the one onActivityResult checks to receive the chosen server.
                startActivityForResult(intent, 1)
            }
            1 -> {
                val intent = Intent(this, SpeedTestActivity::class.java)
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(this, UpgrateActivity::class.java)
                startActivity(intent)
            }
            3 -> {
                val intent = Intent(this, FeedbackActivity::class.java)
                startActivity(intent)
            }
            // reviewInfo is lateinit and is assigned only in the requestReviewFlow listener in
            // onCreate, and only when that request succeeds; until then Rate shows nothing.
            4 -> if (::reviewInfo.isInitialized) {
                val flow: Task<Void> =
                    manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    Toast.makeText(this, "Thanks for Reviewed!", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        // Runs for every position, even one the when does not match; since taps come from the open
        // drawer, this normally closes it.
        toggleDrawer()
      }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or any other request code, leaves the current server unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (mainFragment != null) {
                // getSerializableExtra gives null when no "server" extra is present, so the
                // nullable cast and the check below skip delivery rather than pass null to the
                // fragment.
                val s: Server? = data!!.getSerializableExtra("server") as Server?
                if (s != null) {
                    mainFragment!!.onServerSelected(s);
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A download that finished while the activity was in the background did not show the
        // snackbar then, so each resume checks the install status again and shows it.
        appUpdateManager
                .appUpdateInfo
                .addOnSuccessListener { appUpdateInfo ->
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        showUpdateSnackbar()
                    }
                }

    }

}
