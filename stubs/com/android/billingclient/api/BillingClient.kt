// Stand-in for Google Play Billing (not served here): with no store behind it, every purchase
// answers unpaid. Only a test's own call may set testPurchase, which the next purchase returns.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class Purchase(val orderId: String, val purchaseToken: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(purchase: Purchase?)
}

class BillingClient(context: Context) {
    fun launchBillingFlow(activity: Activity, productId: String, listener: PurchasesUpdatedListener) {
        // Answers at once; Play Billing shows its purchase screen first.
        listener.onPurchasesUpdated(testPurchase)
    }

    companion object {
        var testPurchase: Purchase? = null
    }
}
