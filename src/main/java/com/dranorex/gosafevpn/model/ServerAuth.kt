package com.dranorex.gosafevpn.model

import java.io.Serializable

/**
 * One of a server's alternate credentials, tried in turn when authentication fails.
 */
data class ServerAuth(var ovpnUserName: String? = null, var ovpnUserPassword: String? = null) : Serializable
