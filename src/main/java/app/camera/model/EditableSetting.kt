/*
 * Contract for a setting value, its optional resource key list and availability, read-only and
 * error flags.
 */
package app.camera.model

import app.settings2.ResourceKey

interface EditableSetting {
    val value: String
    val types: List<ResourceKey>?
    val isAvailable: Boolean
    val isDisabledByApp: Boolean
    val isReadOnly: Boolean
    val isBad: Boolean
    val isError: Boolean
    val valueKind: String
}
