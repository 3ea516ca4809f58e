/*
 * Wraps the list of servers that the servers request returns.
 */
package com.dranorex.gosafevpn.network

import com.dranorex.gosafevpn.model.Server

data class ServerResponse(var data: List<Server>)
