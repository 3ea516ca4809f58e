/*
 * Shows a searchable, refreshable list of servers and returns the picked server to the calling
 * activity as the "server" extra with RESULT_OK. The list comes from a process-wide cached
 * response when one exists, otherwise from the view model. The view model's observer also
 * refreshes that cache and stops the refresh spinner. Picking a non-free server without a purchase
 * first opens the upgrade screen with request code 1, and the stored selection is returned only
 * once that screen reports RESULT_OK.
 */
package com.dranorex.gosafevpn.view.listservers

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdRequest
import com.google.gson.Gson
import com.dranorex.gosafevpn.AppGosafe
import com.dranorex.gosafevpn.model.Server
import com.dranorex.gosafevpn.view.premium.UpgrateActivity
import com.vpnclient.core.InAppHelper
import com.vpnclient.core.adapter.ServerListAdapter
import com.vpnclient.core.databinding.ActivityServerListBinding
import com.vpnclient.core.ui.servers.ServerListViewModel

class ServerListActivity : AppCompatActivity(), ServerListAdapter.OnServerClickListener {
    private lateinit var binding: ActivityServerListBinding
    private val viewModel: ServerListViewModel by viewModels()

    private lateinit var serverListAdapter: ServerListAdapter
    private lateinit var serverList: List<Server>
    /**
     * Holds the server clicked before the upgrade screen opened, so onActivityResult can return
     * it; null until a server is clicked.
     */
    private var selectedServer: Server? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityServerListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        binding.rcvList.layoutManager = LinearLayoutManager(this)
        serverListAdapter = ServerListAdapter(this)
        binding.rcvList.adapter = serverListAdapter

        // Observe server list from ViewModel
        viewModel.getServerResponse().observe(this) { serverResponse ->
            serverList = serverResponse.data
            serverListAdapter.updateData(serverResponse.data)
            binding.swRefresh.isRefreshing = false
            AppGosafe.cachedServerResponse = serverResponse
        }
        // A cached response skips the fetch each time the screen opens; the observer above
        // replaces the cache after every fetch, including pull-to-refresh.
        if(AppGosafe.cachedServerResponse != null){
            serverList = AppGosafe.cachedServerResponse!!.data
            serverListAdapter.updateData(serverList)
        }else {
            viewModel.fetchServers()
        }
        binding.swRefresh.setOnRefreshListener {
            viewModel.fetchServers()
        }

        binding.layoutSearch.setOnClickListener { }

        val adRequest = AdRequest.Builder().build()
        // Ads load only for users without a purchase; for purchasers the view is hidden and the
        // built request goes unused.
        if (!InAppHelper.getInstance().isPurchased()) {
            binding.adView.loadAd(adRequest)
            binding.adView.visibility = View.VISIBLE
        } else {
            binding.adView.visibility = View.GONE
        }

        binding.edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Filters on every edit, reading the field's text rather than s.
                serverListAdapter.filter(binding.edtSearch.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onServerClick(server: Server) {
        selectedServer = server
        // Any type other than exactly "free" counts as paid, so "premium" or "Free" both need a
        // purchase.
        if (server.type != "free" && !InAppHelper.getInstance().isPurchased()) {
            val intent = Intent(this, UpgrateActivity::class.java)
            // The upgrade screen gets the server as a JSON string, while the result intents carry
            // the Server object itself.
            intent.putExtra("server", Gson().toJson(server))
            startActivityForResult(intent, 1)
        } else {
            val intent = Intent()
            intent.putExtra("server", server)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the upgrade leaves this list open with no result set, so the user can pick
        // again.
        if (resultCode == RESULT_OK && requestCode == 1) {
            selectedServer?.let {
                val intent = Intent()
                intent.putExtra("server", it)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
