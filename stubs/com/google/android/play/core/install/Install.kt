// Stand-in for the Play Core library's install state (Play Store services are not served here).
package com.google.android.play.core.install

class InstallState(private val installStatus: Int) {
    fun installStatus() = installStatus
}

fun interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState)
}
