package animation.decay

import androidx.compose.ui.unit.Density
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sign

/**
 * Android's fling curve under a scroll friction: how far and how long a fling of a given velocity
 * (pixels per second) runs, and where it stands at each millisecond.
 */
class Spline(private val friction: Float, density: Density) {

    // Deceleration of gravity in pixels per second squared at this density (160 dpi baseline),
    // with the platform's 0.84 look-and-feel factor.
    private val physicalCoefficient =
        GRAVITY_EARTH * INCHES_PER_METER * density.density * 160f * 0.84f

    private fun splineDeceleration(velocity: Float): Double =
        ln(INFLECTION * abs(velocity) / (friction * physicalCoefficient).toDouble())

    /**
     * Fling duration in milliseconds.
     */
    fun duration(velocity: Float): Long =
        (1000.0 * exp(splineDeceleration(velocity) / (DECELERATION_RATE - 1.0))).toLong()

    /**
     * Distance the fling covers before it stops, in pixels; never negative, whatever the
     * direction.
     */
    fun deceleration(velocity: Float): Float =
        (friction * physicalCoefficient * exp(
            DECELERATION_RATE / (DECELERATION_RATE - 1.0) * splineDeceleration(velocity)
        )).toFloat()

    fun splineFor(velocity: Float): Fling =
        Fling(velocity, deceleration(velocity), duration(velocity))

    /**
     * One fling: signed offset and velocity at a time in milliseconds since it began.
     */
    class Fling(
        private val initialVelocity: Float,
        private val distance: Float,
        private val duration: Long
    ) {
        private fun progress(timeMillis: Long) =
            if (duration > 0) timeMillis / duration.toFloat() else 1f

        fun positionAt(timeMillis: Long): Float =
            distance * sign(initialVelocity) * distanceCoefficient(progress(timeMillis))

        /**
         * Pixels per second.
         */
        fun velocityAt(timeMillis: Long): Float =
            if (duration > 0) {
                velocityCoefficient(progress(timeMillis)) * sign(initialVelocity) * distance /
                    duration * 1000f
            } else 0f
    }

    private companion object {
        const val INFLECTION = 0.35f
        const val GRAVITY_EARTH = 9.80665f
        const val INCHES_PER_METER = 39.37f
        val DECELERATION_RATE = (ln(0.78) / ln(0.9)).toFloat()

        const val SAMPLES = 100
        // Fraction of the distance covered at each of SAMPLES + 1 evenly spaced times.
        val positions = FloatArray(SAMPLES + 1)
        val times = FloatArray(SAMPLES + 1)

        init {
            CubicBezierTable.fillTables(positions, times, SAMPLES)
        }

        // Linear between the two samples around progress; the whole distance from the end on.
        fun distanceCoefficient(progress: Float): Float {
            val index = (SAMPLES * progress).toInt()
            if (index >= SAMPLES) return 1f
            val tInf = index.toFloat() / SAMPLES
            return positions[index] + (progress - tInf) * velocityCoefficient(progress)
        }

        // Slope of the distance curve between the two samples around progress; 0 from the end on.
        fun velocityCoefficient(progress: Float): Float {
            val index = (SAMPLES * progress).toInt()
            if (index >= SAMPLES) return 0f
            val tInf = index.toFloat() / SAMPLES
            val tSup = (index + 1).toFloat() / SAMPLES
            return (positions[index + 1] - positions[index]) / (tSup - tInf)
        }
    }
}
