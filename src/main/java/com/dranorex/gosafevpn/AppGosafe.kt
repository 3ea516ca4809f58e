/*
 * Sets up process-wide state before any screen starts: the API base URL and InAppHelper. It also
 * holds the server list that screens share through cachedServerResponse.
 */
package com.dranorex.gosafevpn

import android.app.Application
import com.dranorex.gosafevpn.network.RestApiV2
import com.dranorex.gosafevpn.network.ServerResponse
import com.vpnclient.core.InAppHelper

class AppGosafe : Application() {
    override fun onCreate() {
        super.onCreate()
        // The API's base URL comes from the api_url setting and must end in "/".
        RestApiV2.URL_V2 = getString(R.string.api_url)
        // This must run before anything calls InAppHelper.getInstance, which gives null until init
        // has run.
        InAppHelper.init(this)
    }

    companion object {
        /**
         * The last server list that ServerListActivity fetched, shared with the home screen.
         */
        @JvmField
        var cachedServerResponse: ServerResponse? = null
    }
}
