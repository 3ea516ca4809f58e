package com.dranorex.gosafevpn.model

import java.io.Serializable

/**
 * A VPN server as the API's "data" list gives it. config holds the OpenVPN configuration text.
 */
data class Server(
        var hostName: String? = null,
        var flag: String? = null,
        var config: String? = null,
        var ovpnUserName: String? = null,
        var ovpnUserPassword: String? = null,
        var type: String? = null,
        var country: String? = null,
        var authServers: List<ServerAuth>? = null
) : Serializable
