/*
 * Sends firmware-update and unknown-camera-code events to Firebase Analytics. The firmware event
 * is named by its outcome and always carries the version transition.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirmwareAnalytics(context: Context) {

	private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

	fun logFirmwareUpdate(
		success: Boolean,
		versionTransition: String,
		fwUpdateFailReason: String?,
		fwUpdateDfuStageStatus: String?
	) {
		val parameters = Bundle()
		parameters.putString("fwUpdateVersionTransition", versionTransition)
		// Failure reason and DFU stage status are added only for failed updates, so a success
		// event carries a single parameter.
		if (!success) {
			parameters.putString("fwUpdateFailReason", fwUpdateFailReason)
			parameters.putString("fwUpdateDfuStageStatus", fwUpdateDfuStageStatus)
		}

		firebaseAnalytics.logEvent(
			if (success) "successful_fw_update" else "failed_fw_update",
			parameters
		)
	}

	fun logUnknownCameraCode(nameCode: String) {
		val parameters = Bundle()
		parameters.putString("camera_code", nameCode)
		firebaseAnalytics.logEvent("unkown_camera_code", parameters)
	}

	companion object
}
