// Stand-in for the OpenVPN engine's service (the tunnel is a device and is not rebuilt here). It
// keeps the connection's status and tells each change as the "connectionState" local broadcast
// that the home screen listens to.
package de.blinkt.openvpn.core

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class OpenVPNService {
    companion object {
        private var status: String? = null

        @JvmStatic
        fun s0() = status

        @JvmStatic
        fun J0() {
            status = null
        }

        @JvmStatic
        fun updateState(context: Context, state: String) {
            status = state
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("connectionState")
                    .putExtra("state", state)
                    .putExtra("duration", "00:00:00")
                    .putExtra("lastPacketReceive", "0")
                    .putExtra("byteIn", "0 B")
                    .putExtra("byteOut", "0 B"))
        }
    }
}
