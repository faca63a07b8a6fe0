package com.jallalio.unleashed.services

import android.app.Activity
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.presentation.ui.activities.NotificationActivity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * The Nordic DFU service FirmwareUpdateManager starts for each firmware stage. Its progress
 * notification opens NotificationActivity, which brings up the firmware update screen.
 */
class DfuService : DfuBaseService() {

    override fun getNotificationTarget(): Class<out Activity> = NotificationActivity::class.java

    /** Debug builds let the library log the transfer in detail. */
    override fun isDebug(): Boolean = BuildConfig.DEBUG
}
