package app.device.decode

import app.crashlytics.CrashlyticsManager
import app.camera3.FwVersionContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

class FirmwareVersionMapper(
    private val crashlyticsManager: CrashlyticsManager,
) : BaseCharacteristicParser<ResourceKey.DeviceInfoKey, FwVersionContainer>() {
    /**
     * Major 255 always means an unknown version, given as 0.0.0. Beta is kept only for major 2 or
     * higher with a nonzero beta, otherwise it is null.
     */
    fun createVersion(major: Int, minor: Int, patch: Int, beta: Int): FwVersionContainer {
        return if (major >= 0x02 && beta != 0) {
            if (major == 255) {
                FwVersionContainer.createDefault()
            } else {
                FwVersionContainer(major, minor, patch, beta)
            }
        } else {
            if (major == 255) {
                FwVersionContainer.createDefault()
            } else {
                FwVersionContainer(major, minor, patch, null)
            }
        }
    }

    fun parseVersion(version: String): FwVersionContainer {
        // Expects "major.minor.patch" as the first token with an optional "beta N" tail. For
        // example, "2.1.3 beta 4" gives 2, 1, 3, beta 4.
        val split = version.trim().split(" ")

        // If the version isn't valid, it probably doesn't have a patch; keep the parts parsed so far
        var major = 0
        var minor = 0
        var patch = 0
        // Parsing stops at the first failure. Earlier parts keep their values and later ones stay
        // 0, so "3.2" gives 3.2.0 and is recorded.
        try {
            val versionParts = split[0].split(".")
            major = versionParts[0].trim().toInt()
            minor = versionParts[1].trim().toInt()
            patch = versionParts[2].trim().toInt()
        } catch (e: Exception) {
            crashlyticsManager.recordException(Exception("Error parsing $version", e))
        }

        // The trailing space is required. The beta number is the last space-separated token, and a
        // non-number gives 0, which means no beta.
        val betaIndex = if (version.lowercase().contains("beta ")) {
            try {
                split.last().toInt()
            } catch (e: Exception) {
                crashlyticsManager.recordException(e)
                0
            }
        } else {
            null
        }
        return createVersion(major, minor, patch, betaIndex ?: 0)
    }

    /**
     * This method shouldn't be used
     */
    override fun createCharacteristic(
        type: ResourceKey.DeviceInfoKey,
        characteristic: CharacteristicData,
        extended: Boolean,
    ): FwVersionContainer {
        // Always throws, so callers must not reach this through the base parser.
        throw IllegalStateException("Parsing of FirmwareVersionContainer should be done via UnleashedFwVersionMapper")
    }

    companion object
}
