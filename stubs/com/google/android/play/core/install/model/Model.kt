// Stand-in for the Play Core library's update constants (Play Store services are not served here).
package com.google.android.play.core.install.model

object AppUpdateType {
    const val FLEXIBLE = 0
}

object InstallStatus {
    const val UNKNOWN = 0
    const val DOWNLOADED = 11
    const val INSTALLED = 4
}

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}
