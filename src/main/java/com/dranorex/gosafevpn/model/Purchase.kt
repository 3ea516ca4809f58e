/*
 * Carries a purchase's product id, order id and token, each nullable.
 */
package com.dranorex.gosafevpn.model

data class Purchase(
        var productId: String? = "",
        var orderId: String? = "",
        var purchaseToken: String? = ""
)
