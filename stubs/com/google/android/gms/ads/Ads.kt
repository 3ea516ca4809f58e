// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): it loads and shows no
// real ad. A banner stays empty; an interstitial counts as loaded once asked for and closes at once
// when shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var request: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        this.request = request
    }
}

class InterstitialAd(context: Context) {
    private var listener: AdListener? = null
    private var loaded = false

    fun setAdUnitId(adUnitId: String) {}

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        loaded = true
    }

    fun isLoaded() = loaded

    fun show() {
        loaded = false
        // Closes at once through onAdClosed; the real SDK calls it only after the user dismisses
        // the full-screen ad.
        listener?.onAdClosed()
    }
}
