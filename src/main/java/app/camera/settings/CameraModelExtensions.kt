package app.camera.settings

import app.device.decode.CameraModelMapper

// parseCameraModel of ExtensionFunctionsKt.kt, kept apart so that the plain helpers there build
// without the camera-model tables.

/**
 * "12-3-000456" gives "<name> (456)", with lookupModelName called as (3, 12). If the first two
 * parts are not numbers, the result is just "456". If there is no third part either, it is
 * "UNKNOWN".
 */
fun String.parseCameraModel(cameraModelMapper: CameraModelMapper): String {
    val split = this.split("-")
    val camSerialNo = split.getOrNull(2)
    return split.getOrNull(0)?.toIntOrNull()
        ?.let { type ->
            split.getOrNull(1)?.toIntOrNull()?.let {
                cameraModelMapper.lookupModelName(it, type)
            }
        }?.let { cameraModelName ->
            "$cameraModelName (${camSerialNo?.trimStart('0') ?: ""})"
        } ?: camSerialNo?.trimStart('0') ?: "UNKNOWN"
}
