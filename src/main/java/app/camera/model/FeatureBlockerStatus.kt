/*
 * Groups a feature and its unlock status with online and virtual flags and a serial number string.
 */
package app.camera.model

import feature.unlock.Feature
import feature.unlock.FeatureStatus

data class FeatureBlockerStatus(
    val featureStatus: FeatureStatus,
    val isVirtualUnleashed: Boolean,
    val isOnline: Boolean,
    val feature: Feature,
    val unleashedSerialNumber: String
)
