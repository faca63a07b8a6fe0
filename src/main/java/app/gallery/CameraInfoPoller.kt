/*
 * Reads the camera's manufacturer, model and serial number containers from Unleashed on every pass
 * and returns them joined as manufacturer-model-serial once all three are usable. The loop has no
 * exit of its own, so it runs until it returns or is cancelled.
 */
package app.gallery

import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.camera3.CameraSerialNumberContainer
import app.unleashed.Unleashed
import kotlinx.coroutines.yield

class CameraInfoPoller(
    private val unleashed: Unleashed
) {

    // Polls until manufacturer, model and serial number are all known (255 means not yet reported)
    suspend fun poll(): String {
        while (true) {
            // Gives other coroutines a turn on every pass and acts as a cancellation point, so a
            // caller's timeout can end the loop.
            yield()
            val manufacturer = (unleashed.getContainer(CameraManufacturerContainer.manufacturerType) as? CameraManufacturerContainer)?.codedManufacturer
            val model = (unleashed.getContainer(CameraModelContainer.modelType) as? CameraModelContainer)?.codedModel
            val serial = (unleashed.getContainer(CameraSerialNumberContainer.serialNumberType) as? CameraSerialNumberContainer)?.serialNumber
            if (manufacturer == null || manufacturer == 255) continue
            if (model == null || model == 255) continue
            if (serial == null) continue
            // For example, manufacturer 3, model 17 and serial 42 give "3-17-42".
            return "$manufacturer-$model-$serial"
        }
    }
}
