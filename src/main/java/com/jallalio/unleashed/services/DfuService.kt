package com.jallalio.unleashed.services

import android.app.Activity
import com.jallalio.unleashed.BuildConfig
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * The Nordic DFU service FirmwareUpdateManager starts for each firmware stage. Its progress
 * notification opens NotificationActivity, which brings up the firmware update screen.
 */
class DfuService : DfuBaseService() {

    /**
     * Looked up by name: NotificationActivity (and MainActivity behind it) is not compiled yet.
     */
    override fun getNotificationTarget(): Class<out Activity> =
        Class.forName(NOTIFICATION_TARGET).asSubclass(Activity::class.java)

    /** Debug builds let the library log the transfer in detail. */
    override fun isDebug(): Boolean = BuildConfig.DEBUG

    companion object {
        private const val NOTIFICATION_TARGET =
            "com.jallalio.unleashed.presentation.ui.activities.NotificationActivity"
    }
}
