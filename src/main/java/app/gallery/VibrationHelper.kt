/*
 * Plays one of three haptic patterns on the system Vibrator. On API 29 and above it builds a
 * VibrationEffect, and below that it uses the deprecated timing-array call.
 */
package app.gallery

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibrationHelper(private val context: Context) {

    enum class VibrationType {
        SHORT,
        LONG,
        DOUBLE
    }

    fun vibrate(type: VibrationType = VibrationType.SHORT) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        if (Build.VERSION.SDK_INT >= 29) {
            val effect = when (type) {
                VibrationType.SHORT -> VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE)
                VibrationType.LONG -> VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)
                // Timings alternate off and on: wait 0, buzz 50 ms, pause 100 ms, buzz 50 ms,
                // which takes 200 ms in total.
                VibrationType.DOUBLE -> VibrationEffect.createWaveform(longArrayOf(0, 50, 100, 50), VibrationEffect.DEFAULT_AMPLITUDE)
            }
            vibrator.vibrate(effect)
        } else {
            @Suppress("DEPRECATION")
            val pattern = when (type) {
                // The first timing is the wait before the motor starts, so one-shots start at 0.
                VibrationType.SHORT -> longArrayOf(0, 50)
                // Here LONG buzzes for 300 ms, against 500 ms on the VibrationEffect path.
                VibrationType.LONG -> longArrayOf(0, 300)
                VibrationType.DOUBLE -> longArrayOf(0, 50, 100, 50)
            }
            // A repeat index of -1 plays the pattern once instead of looping.
            vibrator.vibrate(pattern, -1)
        }
    }
}
