/*
 * Decodes a camera model characteristic into display text plus its raw code. createModel reads the
 * first value and passes it to lookupModelName. That method picks an encoding-table property from
 * the manufacturer number and looks the code up there. It falls back to a "0x"-prefixed hex string
 * when the manufacturer is out of range, the lookup misses, or the entry matches the unknown-model
 * text. createCharacteristic always throws, so callers must use createModel and supply the
 * manufacturer number themselves.
 */
package app.device.decode


import com.jallalio.unleashed.R
import analytics.FirmwareAnalytics
import app.camera3.CameraModelContainer
import app.devices.ResourceProvider
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import java.util.Locale
import table.EncodingTableManager

class CameraModelMapper(
    private val tableManager: EncodingTableManager,
    resourcesManager: ResourceProvider,
    private val firebaseAnalyticsManager: FirmwareAnalytics,
) : BaseCharacteristicParser<ResourceKey.LensInfoKey, CameraModelContainer>() {

    /**
     * Resolved once at construction and compared case-insensitively, so a table entry spelling out
     * the unknown text is treated like a miss.
     */
    private val unknownModelName =
        resourcesManager.getString(R.string.session_metadata_model_unknown)

    fun lookupModelName(
        displayModelCode: Int,
        manufacturerVersion: Int,
    ): String {
        // Only manufacturer numbers 0 to 5 reach the table; any other number returns hex at once
        // and logs nothing.
        val propertyName = when (manufacturerVersion) {
            0 -> "cameraModelNikon"
            1 -> "cameraModelCanon"
            2 -> "cameraModelSony"
            3 -> "cameraModelFuji"
            4 -> "cameraModelPanasonic"
            5 -> "cameraModelOlympus"
            else -> return String.format(Locale.ENGLISH, "0x%02x", displayModelCode)
        }

        var modelDisplay = tableManager.findEncodingForName(propertyName, displayModelCode)?.user
        if (modelDisplay == null || modelDisplay.equals(
                unknownModelName,
                ignoreCase = true
            )
        ) {
            // For example, code 26 becomes "0x1a".
            modelDisplay = String.format(Locale.ENGLISH, "0x%02x", displayModelCode)
            // Code 0xff still gets the hex text but is not logged.
            if (displayModelCode != 0xff) {
                firebaseAnalyticsManager.logUnknownCameraCode(modelDisplay)
            }
        }

        return modelDisplay
    }

    override fun createCharacteristic(
        type: ResourceKey.LensInfoKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): CameraModelContainer {
        //Requires manufacturer code
        throw IllegalStateException("Wrong toContainer used.")
    }

    fun createModel(
        type: ResourceKey.LensInfoKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean,
        manufacturerVersion: Int,
    ): CameraModelContainer {
        require(type == CameraModelContainer.modelType)
        val ints = toIntList(characteristic, haveNullTerminator)
        // Only the first value is used; an empty list throws IndexOutOfBoundsException.
        val displayModelCode = ints[0]
        val modelDisplay = lookupModelName(displayModelCode, manufacturerVersion)

        return CameraModelContainer(
            modelDisplay,
            displayModelCode
        )
    }
}
