/*
 * Samples two monotonic cubic Bézier curves at splinePoints evenly spaced positions and stores
 * paired values in xValues and yValues, with fillTables only forwarding to computeTables. For each
 * sample i, bisection finds the curve parameter whose x is i / splinePoints within 1e-5. A second
 * polynomial is then evaluated at that parameter. Both arrays need at least splinePoints + 1
 * slots.
 */
package animation.decay

import kotlin.math.abs

object CubicBezierTable {
    private const val P1 = 0.175f
    private const val P2 = 0.35000002f
    private const val START_TENSION = 0.5f

    /**
     * Fill the xValues and yValues lookup tables used to compute the spline decay.
     */
    fun fillTables(xValues: FloatArray, yValues: FloatArray, splinePoints: Int) {
        computeTables(xValues, yValues, splinePoints)
    }

    private fun computeTables(xValues: FloatArray, yValues: FloatArray, splinePoints: Int) {
        // start and yMin are not reset for each sample. xMatch grows with i and both curves rise
        // monotonically, because their control values 0, 0.175, 0.35, 1 and 0, 0.5, 1, 1 ascend,
        // so the previous solution stays a valid lower bound.
        var start = 0f
        var end: Float
        var tArr0 = 0f
        var yMin = 0f
        var yMax = 0f
        for (i in 0 until splinePoints) {
            val xMatch = i.toFloat() / splinePoints
            end = 1.0f
            var x: Float
            var one = 0f
            var point = 0f
            var cube = 0f
            // bisect until the curve hits the sample point
            while (true) {
                tArr0 = (end - start) / 2.0f + start
                one = 1.0f - tArr0
                point = tArr0 * 3.0f * one
                cube = tArr0 * tArr0 * tArr0
                x = (one * P1 + tArr0 * P2) * point + cube
                if (abs(x - xMatch) < 1e-5) break
                if (x > xMatch) end = tArr0 else start = tArr0
            }
            xValues[i] = point * (one * START_TENSION + tArr0) + cube
            end = 1.0f
            while (true) {
                yMax = (end - yMin) / 2.0f + yMin
                one = 1.0f - yMax
                point = yMax * 3.0f * one
                cube = yMax * yMax * yMax
                x = (one * START_TENSION + yMax) * point + cube
                if (abs(x - xMatch) < 1e-5) break
                if (x > xMatch) end = yMax else yMin = yMax
            }
            yValues[i] = point * (one * P1 + yMax * P2) + cube
        }
        // The loop stops at index splinePoints - 1, so the end point 1.0 is written here.
        yValues[splinePoints] = 1.0f
        xValues[splinePoints] = 1.0f
    }
}
