package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey

/**
 * Type is limited to CameraControlKey; allowedCodedValues is private, so subclasses cannot read
 * it.
 */
abstract class AllowedValuesContainer(override val type: ResourceKey.CameraControlKey,
                                    open val permissions: Permissions,
                                    open val index: Int,
                                    private val allowedCodedValues: List<Int>) : ProtocolContainer(type)
