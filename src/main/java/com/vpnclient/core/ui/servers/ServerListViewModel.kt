/*
 * Fetches the server list on the IO scheduler and sets it into LiveData on the main thread.
 * Observers only ever receive successful answers. A failed fetch prints its trace and leaves the
 * last value unchanged.
 */
package com.vpnclient.core.ui.servers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dranorex.gosafevpn.network.RestApiV2
import com.dranorex.gosafevpn.network.ServerResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServerListViewModel : ViewModel() {
    private val serverResponse = MutableLiveData<ServerResponse>()

    /**
     * Exposed as read-only LiveData, so only fetchServers can change the value.
     */
    fun getServerResponse(): LiveData<ServerResponse> = serverResponse

    fun fetchServers() {
        RestApiV2.restAPI.getServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverResponse.value = it }, { it.printStackTrace() })
    }
}
