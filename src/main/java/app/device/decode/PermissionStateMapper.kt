/*
 * Decodes the app-state characteristic: the first byte becomes permissions through
 * PermissionsMapper and the second value is stored unchanged.
 */
package app.device.decode

import app.camera3.AppStateContainer
import app.settings2.ResourceKey
import bluetooth.CharacteristicData

class PermissionStateMapper(private val permissionsMapper: PermissionsMapper) :
    BaseCharacteristicParser<ResourceKey.AppSettingKey, AppStateContainer>() {

    override fun createCharacteristic(
        type: ResourceKey.AppSettingKey,
        characteristic: CharacteristicData,
        haveNullTerminator: Boolean
    ): AppStateContainer {
        require(type == AppStateContainer.appStateType)
        // Fewer than two values throws IndexOutOfBoundsException.
        val ints = toIntList(characteristic, haveNullTerminator)
        return AppStateContainer(
            permissionsMapper.createPermissions(type.resourceId, ints[0].toByte()),
            ints[1],
        )
    }
}
