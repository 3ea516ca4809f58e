// Stand-in for the Play Core in-app update API (the Play Store is not served here). No update is
// available and none downloads, unless a test's own call sets AppUpdateManager.installStatus to
// DOWNLOADED; completeUpdate then installs it.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

class AppUpdateInfo(private val installStatus: Int) {
    /**
     * A fixed value that never reports an update, whatever the Play Store holds.
     */
    fun updateAvailability() = UpdateAvailability.UPDATE_NOT_AVAILABLE

    fun clientVersionStalenessDays(): Int? = null

    fun isUpdateTypeAllowed(type: Int) = false

    fun installStatus() = installStatus
}

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context) = AppUpdateManager()
}

class AppUpdateManager {
    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task(AppUpdateInfo(installStatus))

    fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int) = false

    fun registerListener(listener: InstallStateUpdatedListener) {}

    fun completeUpdate(): Task<Void> {
        // Only sets the shared status to INSTALLED; Play Core restarts the app to install.
        if (installStatus == InstallStatus.DOWNLOADED) installStatus = InstallStatus.INSTALLED
        return Task(null)
    }

    companion object {
        var installStatus = InstallStatus.UNKNOWN
    }
}
