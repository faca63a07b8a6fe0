/*
 * Has no fields; its only content is the LocationKey.RequestNewPosition type it passes to
 * ProtocolContainer.
 */
package app.camera3

import app.settings2.ResourceKey

// Requests a new position.
class RequestNewPositionContainer : ProtocolContainer(RequestNewPositionContainer.getType()) {
    companion object {
        fun getType(): ResourceKey {
            return ResourceKey.LocationKey.RequestNewPosition
        }
    }
}
