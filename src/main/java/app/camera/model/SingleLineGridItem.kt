/*
 * Holds a one-line grid cell as an EditableSetting with a grid index and valueKind defaulting to
 * text.
 */
package app.camera.model

import app.settings2.ResourceKey

/**
 * Only types must be supplied; every flag defaults to false and value to an empty string.
 */
data class SingleLineGridItem(
    val gridIndex: Int = 0,
    override val value: String = "",
    override val types: List<ResourceKey>?,
    override val isAvailable: Boolean = false,
    override val isDisabledByApp: Boolean = false,
    override val isReadOnly: Boolean = false,
    override val isBad: Boolean = false,
    override val isError: Boolean = false,
    override val valueKind: String = "text"
) : EditableSetting
