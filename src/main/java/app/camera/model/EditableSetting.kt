package app.camera.model

import app.settings2.ResourceKey

/**
 * Read-only view of one setting's value, choices and flags.
 */
interface EditableSetting {
    val key: String
    val value: String
    val isDefault: Boolean
    val options: List<ResourceKey>
    val isEnabled: Boolean
    val isHidden: Boolean
    val isReadOnly: Boolean
    val isSet: Boolean
}
