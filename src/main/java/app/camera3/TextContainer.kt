/*
 * Base for containers that carry optional text under any resource key.
 */
package app.camera3

import app.settings2.ResourceKey

abstract class TextContainer(override val type: ResourceKey, val content: String?) : ProtocolContainer(type)
