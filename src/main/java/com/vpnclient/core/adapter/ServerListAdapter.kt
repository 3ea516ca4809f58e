/*
 * Keeps the full server list and a visible subset of it. updateData resets both, and filter always
 * rebuilds the subset from the full list, so both narrowing and widening a search work. Rows reuse
 * ServerAdapter's ViewHolder and show only the hostName.
 */
package com.vpnclient.core.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.gosafevpn.model.Server
import com.dranorex.gosafevpn.view.adapter.ServerAdapter

/**
 * Lists the API's servers; filter narrows them to those whose name or country holds the text.
 */
class ServerListAdapter(private val listener: OnServerClickListener) : RecyclerView.Adapter<ServerAdapter.ViewHolder>() {
    interface OnServerClickListener {
        fun onServerClick(server: Server)
    }

    private var allServers: List<Server> = ArrayList()
    private var servers: List<Server> = ArrayList()

    fun updateData(servers: List<Server>) {
        allServers = servers
        this.servers = servers
        notifyDataSetChanged()
    }

    fun filter(text: String) {
        servers = allServers.filter {
            // The match ignores case, a null name or country counts as empty, and empty text
            // matches every server. For example, "jap" keeps a server named "Japan Free", and "jp"
            // also keeps it through the country "JP".
            it.hostName.orEmpty().contains(text, true) || it.country.orEmpty().contains(text, true)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ServerAdapter.ViewHolder(parent)

    override fun onBindViewHolder(holder: ServerAdapter.ViewHolder, position: Int) {
        val server = servers[position]
        holder.name.text = server.hostName
        // The click captures the Server object rather than its position, so filtering the list
        // later cannot send the wrong entry.
        holder.itemView.setOnClickListener { listener.onServerClick(server) }
    }

    override fun getItemCount() = servers.size
}
