package camera

/** A camera's key in the gallery: the name its images are stored under (CameraInfoHolder.camera). */
typealias CameraId = String
