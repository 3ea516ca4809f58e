/*
 * Posts a text as a LogModel to the API's log endpoint on the IO scheduler. Success is ignored and
 * a failure only prints its stack trace, so callers never learn the result.
 */
package app.vpn.home.viewmodel

import androidx.lifecycle.ViewModel
import com.dranorex.gosafevpn.model.LogModel
import com.dranorex.gosafevpn.network.RestApiV2
import io.reactivex.schedulers.Schedulers

class LogViewModel : ViewModel() {
    fun sendLog(content: String) {
        RestApiV2.restAPI.log(LogModel(content))
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { it.printStackTrace() })
    }
}
