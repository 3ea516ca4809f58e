/*
 * Binds a list of Server entries into item_server rows, showing each hostName and flag image, and
 * reports taps to the listener as positions. setServers swaps in the whole list and redraws every
 * row.
 */
package com.dranorex.gosafevpn.view.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.gosafevpn.R
import com.dranorex.gosafevpn.model.Server
import com.dranorex.gosafevpn.view.ItemSelectedListener

/**
 * Lists the drawer's items with their names and flags.
 */
class ServerAdapter(private val listener: ItemSelectedListener) : RecyclerView.Adapter<ServerAdapter.ViewHolder>() {
    private var servers: List<Server> = ArrayList()

    fun setServers(servers: List<Server>) {
        this.servers = servers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = servers[position].hostName
        // flag is read as a URI string, for example the android.resource form that loadFlag
        // builds.
        holder.flag.setImageURI(Uri.parse(servers[position].flag))
        // adapterPosition is read when the tap happens, not when the row is bound, so the listener
        // gets the row's current place even after items shift.
        holder.itemView.setOnClickListener { listener.onItemSelected(holder.adapterPosition) }
    }

    override fun getItemCount() = servers.size

    /**
     * ServerListAdapter also uses this holder, so the imgFlag and txtName ids form the row layout
     * that both adapters rely on.
     */
    class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_server, parent, false)) {
        val flag: ImageView = itemView.findViewById(R.id.imgFlag)
        val name: TextView = itemView.findViewById(R.id.txtName)
    }
}
