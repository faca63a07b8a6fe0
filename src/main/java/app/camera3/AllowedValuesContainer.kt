package app.camera3

import app.settings2.Permissions
import app.settings2.ResourceKey

/**
 * Type is limited to CameraControlKey.
 */
abstract class AllowedValuesContainer(override val type: ResourceKey.CameraControlKey,
                                    open val permissions: Permissions,
                                    open val index: Int,
                                    open val allowedCodedValues: List<Int>) : ProtocolContainer(type)
