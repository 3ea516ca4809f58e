/*
 * Holds a numeric status and a message, both nullable with defaults.
 */
package com.dranorex.gosafevpn.model

data class PurchaseResponse(var status: Int? = 0, var msg: String? = "")
