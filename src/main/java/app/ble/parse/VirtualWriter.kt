/*
 * Applies a write aimed at a characteristic to the containers held by a VirtualCameraController,
 * in place of a real device. writeVirtual resolves the key, fetches the container stored for it
 * and, by key group, passes that container and the written bytes to a mapper that returns the
 * updated container. CameraSettingKey, CameraControlKey, RampStatusKey and DataKey writes are
 * handled. Other groups, and sub-keys the helpers do not handle, give null along with an error
 * log.
 */
package app.ble.parse

import app.camera3.AllowedValuesContainer
import app.camera3.BarcodeDataContainer
import app.camera3.BarcodeStateContainer
import app.camera3.CameraControlContainer
import app.camera3.CameraSettingContainer
import app.camera3.IntervalometerSettingsContainer
import app.camera3.ProtocolContainer
import app.device.decode.BarcodeMapper
import app.device.decode.BleCharacteristicResolver
import app.device.decode.CameraControlMapper
import app.device.decode.ConfigMapper
import app.device.decode.ControlContainerMapper
import app.device.decode.FocusControlMapper
import app.device.decode.IntervalometerSettingsMapper
import app.device.decode.ParameterMapper
import app.settings2.ResourceKey
import app.unleashed.VirtualCameraController
import bluetooth.CharacteristicData
import app.logging.Logger

class VirtualWriter(
    private val cameraSettingMapper: ParameterMapper,
    private val barcodeStateMapper: ConfigMapper,
    private val cameraControlMapper: ControlContainerMapper,
    private val cameraIntervalometerMapper: FocusControlMapper,
    private val cameraTriggerMapper: CameraControlMapper,
) {

    /**
     * Data uses the static BarcodeMapper and Status uses the injected mapper. Any other type gives
     * null. Each cast assumes the stored container matches its key.
     */
    private fun parseBarcodeData(
        ch: CharacteristicData, ctx: ProtocolContainer
    ): ProtocolContainer? {
        val type = ctx.type
        return if (type == ResourceKey.DataKey.Data) {
            BarcodeMapper.fromCharacteristic(ctx as BarcodeDataContainer, ch)
        } else if (type == ResourceKey.DataKey.Status) {
            barcodeStateMapper.withCharacteristic(ctx as BarcodeStateContainer, ch)
        } else null
    }

    /**
     * applyCharacteristic first updates the plain control container. A Trigger or Intervalometer
     * result is then converted to its specific form, and any other control key returns the plain
     * updated container.
     */
    private fun parseCameraControl(
        ch: CharacteristicData, ctx: ProtocolContainer
    ): ProtocolContainer? {
        val cameraControlContainer = cameraControlMapper.applyCharacteristic(
            ctx as CameraControlContainer, ch
        )
        var value: AllowedValuesContainer = cameraControlContainer
        when (cameraControlContainer.type) {
            ResourceKey.CameraControlKey.Trigger -> {
                value = cameraTriggerMapper.toControlSettings(
                    cameraControlContainer
                )
            }
            ResourceKey.CameraControlKey.Intervalometer -> {
                value = cameraIntervalometerMapper.toFocusControl(
                    cameraControlContainer
                )
            }
            else -> {
                value = cameraControlContainer
            }
        }
        return value
    }

    private fun parseIntervalometerSettings(
        ch: CharacteristicData, ctx: ProtocolContainer
    ): ProtocolContainer? {
        // Only Settings can be written virtually. Any other RampStatusKey gives null, which
        // writeVirtual logs as an error.
        return if (ctx.type == ResourceKey.RampStatusKey.Settings) {
            IntervalometerSettingsMapper.decodeSettings(
                ctx as IntervalometerSettingsContainer,
                ch
            )
        } else null
    }

    fun writeVirtual(
        characteristicData: CharacteristicData, unleashed: VirtualCameraController
    ): ProtocolContainer? {
        val (first, second) = BleCharacteristicResolver.resolveTypeAndIdentifier(characteristicData)
        // A key that cannot be resolved throws instead of returning null, so the caller must
        // handle IllegalArgumentException.
        if (first == null) throw IllegalArgumentException("Unable to get the type from " + characteristicData.uuid)
        val key = first
        val container: ProtocolContainer? = unleashed.getContainer(key)
        // Without a stored container there is nothing to update. The method returns early with a
        // warning, so the error log below is not written for this case.
        if (container == null) {
            Logger.appLogWriter.warn(
                "Don't know how to do a virtual write to " + characteristicData.uuid + ": " + characteristicData.data
            )
            return null
        }
        var response: ProtocolContainer? = null
        // The casts here assume the stored container's type matches the key group. A mismatch
        // throws ClassCastException, and nothing in this method catches it.
        if (key is ResourceKey.CameraSettingKey) {
            response =
                cameraSettingMapper.write(container as CameraSettingContainer, characteristicData)
        } else if (key is ResourceKey.CameraControlKey) {
            // A trigger or intervalometer container stored by an earlier write is turned back into
            // the plain control container it was made from.
            val control = container as AllowedValuesContainer
            response = parseCameraControl(characteristicData, control as? CameraControlContainer
                ?: CameraControlContainer(control.type, control.permissions, control.index, control.allowedCodedValues))
        } else if (key is ResourceKey.RampStatusKey) {
            response = parseIntervalometerSettings(characteristicData, container)
        } else if (key is ResourceKey.DataKey) {
            response = parseBarcodeData(characteristicData, container)
        }
        // Null from any branch, and from key groups none of the branches handle, is logged here
        // with the raw bytes before being returned.
        if (response == null) {
            Logger.appLogWriter.error(
                "${unleashed.getDescription()}: Can't parse uuid ${characteristicData.uuid} (containerType $key) with data: ${characteristicData.data.contentToString()}"
            )
        }
        return response
    } //writeVirtual

}
