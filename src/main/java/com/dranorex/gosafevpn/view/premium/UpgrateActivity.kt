/*
 * The buy button starts a billing flow for PRODUCT_ID, and any purchase it returns is sent to the
 * API for checking. Only an accepted answer stores the purchased flag in InAppHelper and closes
 * the screen. A missing purchase, a rejected check or a failed request shows a toast and leaves
 * the screen open so the user can try again.
 */
package com.dranorex.gosafevpn.view.premium

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.dranorex.gosafevpn.R
import com.dranorex.gosafevpn.model.Purchase
import com.dranorex.gosafevpn.model.PurchaseResponse
import com.dranorex.gosafevpn.network.RestApiV2
import com.vpnclient.core.InAppHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Sells the premium upgrade. A purchase from Play Billing counts only once the API has verified it;
 * then the screen returns RESULT_OK.
 */
class UpgrateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrate)
        findViewById<View>(R.id.btnBuy).setOnClickListener {
            // A new BillingClient is built on every tap; a null in the callback is treated as a
            // flow that ended without a purchase.
            BillingClient(this).launchBillingFlow(this, PRODUCT_ID) { purchase ->
                if (purchase == null) {
                    Toast.makeText(this, "Purchase not completed", Toast.LENGTH_SHORT).show()
                } else {
                    // The order id and purchase token from the purchase are sent to the API
                    // together with the product id.
                    verifyPurchase(Purchase(PRODUCT_ID, purchase.orderId, purchase.purchaseToken))
                }
            }
        }
    }

    fun verifyPurchase(purchase: Purchase) {
        // The request runs on the IO scheduler and the answer is handled on the main thread,
        // because handling it shows toasts and may finish the activity.
        RestApiV2.restAPI.purchase(purchase)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<PurchaseResponse> {
                    // Status 1 is the API's acceptance of the purchase.
                    if (it.status == 1) {
                        // The flag is saved before finish, so VpnState.isAdFree already reads true
                        // when the calling screen resumes.
                        InAppHelper.getInstance().savePurchase()
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        Toast.makeText(this, "Purchase not verified", Toast.LENGTH_SHORT).show()
                    }
                }, Consumer<Throwable> {
                    // A network or parsing error shows the same message as a rejection.
                    Toast.makeText(this, "Purchase not verified", Toast.LENGTH_SHORT).show()
                })
    }

    companion object {
        const val PRODUCT_ID = "premium"
    }
}
