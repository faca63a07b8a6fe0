package a0

import androidx.camera.view.transform.CoordinateTransform
import androidx.camera.view.transform.OutputTransform

/** CameraX's OutputTransform under the name the minified app gave it. */
typealias c = OutputTransform

/** CameraX's CoordinateTransform constructor (from source to target) under its minified name. */
fun a(source: OutputTransform, target: OutputTransform): CoordinateTransform = CoordinateTransform(source, target)
