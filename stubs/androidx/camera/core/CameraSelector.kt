package androidx.camera.core

/*
 * Stand-in for CameraX's CameraSelector, FocusMeteringAction, MeteringPoint and
 * MeteringPointFactory (androidx.camera:camera-core): plain value holders.
 */
class CameraSelector private constructor(val lensFacing: Int?) {
    class Builder {
        private var lensFacing: Int? = null

        fun requireLensFacing(lensFacing: Int): Builder = apply { this.lensFacing = lensFacing }

        fun build(): CameraSelector = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}

class MeteringPoint internal constructor(val x: Float, val y: Float, val size: Float)

/** Maps view coordinates to the normalized 0..1 range of a width x height surface. */
open class MeteringPointFactory(private val width: Float, private val height: Float) {
    fun createPoint(x: Float, y: Float): MeteringPoint =
        MeteringPoint(if (width > 0) x / width else 0f, if (height > 0) y / height else 0f, 0.15f)
}

class FocusMeteringAction private constructor(val meteringPoints: List<MeteringPoint>) {
    class Builder(point: MeteringPoint) {
        private val points = mutableListOf(point)

        fun build(): FocusMeteringAction = FocusMeteringAction(points.toList())
    }
}
