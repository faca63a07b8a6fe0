/*
 * Holds one selectable grid cell's label, title, selection state and info message as an
 * EditableSetting whose valueKind defaults to icon.
 */
package app.camera.model

import app.settings2.ResourceKey

/**
 * Only types and infoMessage have no defaults; every flag defaults to false and the text fields to
 * empty strings.
 */
data class SelectableGridItem(
    val gridIndex: Int = 0,
    override val value: String = "",
    val label : String = "",
    val title: String ="",
    override val types: List<ResourceKey>?,
    override val isAvailable: Boolean = false,
    override val isDisabledByApp: Boolean = false,
    override val isReadOnly: Boolean = false,
    val isSelected: Boolean = false,
    override val isBad: Boolean = false,
    override val isError: Boolean = false,
    val infoMessage: String,
    override val valueKind: String = "icon"
) : EditableSetting
