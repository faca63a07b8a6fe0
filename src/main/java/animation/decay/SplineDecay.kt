/*
 * Adapts a Spline built from the platform scroll friction and the screen density into a
 * FloatDecayAnimationSpec. Play times arrive in nanoseconds and are truncated to whole
 * milliseconds before the spline is queried, and spline durations in milliseconds are scaled back
 * to nanoseconds.
 */
package animation.decay

import androidx.compose.animation.core.FloatDecayAnimationSpec
import androidx.compose.ui.unit.Density
import kotlin.math.sign

class SplineDecay(density: Density) : FloatDecayAnimationSpec {
    private val spline = Spline(scrollFriction, density)

    override val absVelocityThreshold: Float
        get() = 0f

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: Float,
        initialVelocity: Float
    ): Float {
        // nanoseconds to milliseconds
        val playTimeMillis = playTimeNanos / 1000000L
        // Integer division drops sub-millisecond time, so 1,999,999 ns queries the spline at 1 ms.
        return spline.splineFor(initialVelocity).velocityAt(playTimeMillis)
    }

    override fun getDurationNanos(initialValue: Float, initialVelocity: Float): Long {
        return spline.duration(initialVelocity) * 1000000L
    }

    override fun getTargetValue(initialValue: Float, initialVelocity: Float): Float {
        return initialValue + scaledVelocity(initialVelocity)
    }

    private fun scaledVelocity(velocity: Float): Float {
        // sign makes the distance follow the fling direction, and a zero velocity gives a target
        // equal to initialValue.
        return spline.deceleration(velocity) * sign(velocity)
    }

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: Float,
        initialVelocity: Float
    ): Float {
        val playTimeMillis = playTimeNanos / 1000000L
        return initialValue + spline.splineFor(initialVelocity).positionAt(playTimeMillis)
    }
}
