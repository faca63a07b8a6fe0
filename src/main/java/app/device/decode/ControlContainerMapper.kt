/*
 * Decodes control characteristics laid out as a permission byte, an index, a length byte and then
 * that many payload values. applyCharacteristic later replaces only the index of an existing
 * container, taking it from the first byte of the update read as unsigned.
 */
package app.device.decode

import app.camera.settings.unsignedByteValue
import app.camera3.CameraControlContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

class ControlContainerMapper(
    private val permissionsMapper: PermissionsMapper,
) : BaseCharacteristicParser<ResourceKey.CameraControlKey, CameraControlContainer>() {

    private fun extractPayload(allData: List<Int>): List<Int> {
        val payloadByteCount = allData[0]
        val dataWithoutLength = allData.drop(1)
        // For example, [2, 5, 6, 7] gives [5, 6]; a length larger than the bytes present throws
        // IndexOutOfBoundsException.
        return dataWithoutLength.subList(0, payloadByteCount)
    }

    override fun createCharacteristic(
        type: ResourceKey.CameraControlKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): CameraControlContainer {
        val allData = toIntList(characteristic, haveNullTerminator)
        val permissions = permissionsMapper.createPermissions(type.resourceId, allData[0].toByte())
        val index = allData[1]
        val payloadList = extractPayload(allData.drop(2))
        return CameraControlContainer(
            type,
            permissions,
            index,
            payloadList,
        )
    }

    fun applyCharacteristic(
        container: CameraControlContainer,
        incomingCharacteristic: CharacteristicData,
    ) = container.copy(index = incomingCharacteristic.data[0].unsignedByteValue())
}
