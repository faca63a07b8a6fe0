package com.google.mlkit.vision.common

import android.media.Image

/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common): the frame's media image,
 * size and rotation; width and height are those of the unrotated buffer, as in ML Kit.
 */
class InputImage private constructor(val mediaImage: Image, val width: Int, val height: Int, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            require(rotationDegrees % 90 == 0) { "Invalid rotation. Only 0, 90, 180, 270 are supported currently." }
            return InputImage(image, image.width, image.height, rotationDegrees)
        }
    }
}
