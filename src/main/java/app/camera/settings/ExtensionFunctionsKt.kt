/*
 * General extension helpers: Compose text sizing and conditional modifiers, fade and text-colour
 * animations, list, stack and LiveData tweaks, a suspend retry loop, and SharedPreferences writers
 * that each open an editor and apply one change.
 */
package app.camera.settings

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.lifecycle.MutableLiveData
import com.jallalio.unleashed.BuildConfig
import java.util.Stack

/**
 * Inside the density scope this resolves to Density's Float.toSp, so the receiver is read as
 * pixels.
 */
@Composable
fun Float.toSp(): TextUnit = with(LocalDensity.current) { toSp() }

fun TextView.animateTextColor(
    newColor: Int,
    duration: Long,
) {
    // ObjectAnimator calls setTextColor each frame, and ArgbEvaluator blends each channel so the
    // in-between colours stay between the two.
    val colorAnimation = android.animation.ObjectAnimator.ofInt(this, "textColor", currentTextColor, newColor)
    colorAnimation.duration = duration
    colorAnimation.setEvaluator(android.animation.ArgbEvaluator())
    colorAnimation.start()
}

/**
 * When condition is false, the block never runs and the receiver is returned unchanged.
 */
@Composable
fun Modifier.applyIf(
    condition: Boolean,
    modifier: @Composable Modifier.() -> Modifier,
): Modifier =
    if (condition) {
        then(modifier(this))
    } else {
        this
    }

fun <T> MutableList<T>.replaceFirstMatching(
    condition: (T) -> Boolean,
    change: (T) -> T
): List<T> {
    return try {
        // No match gives -1, so get(-1) throws, change never runs, and the catch returns the list
        // unchanged.
        val index = this.indexOfFirst { element -> condition(element) }
        this.apply {
            set(index, change(get(index)))
        }
    } catch (e: IndexOutOfBoundsException) {
        this
    }
}


fun String?.equalsIgnoreCase(other: String?): Boolean {
    return this.equals(other, ignoreCase = true)
}

fun View.fadeIn(duration: Long) {
    // Skips views that are already visible, so a repeat call does not restart from transparent.
    if (this.visibility != View.VISIBLE) {
        this.alpha = 0f
        this.visibility = View.VISIBLE
        this.animate()
            .alpha(1f)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@fadeIn.alpha = 1f
                }
            })
    }
}

fun View.fadeOut(duration: Long) {
    if (this.visibility == View.VISIBLE) {
        this.animate()
            .alpha(0f)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                // Restores full alpha after hiding, so the view is opaque if it is later shown
                // without fadeIn.
                override fun onAnimationEnd(animation: Animator) {
                    this@fadeOut.visibility = View.GONE
                    this@fadeOut.alpha = 1f
                }
            })
    }
}

fun <T> MutableLiveData<T>.refreshLiveData() {
    // Assigning the same value again still notifies observers, and it must run on the main thread.
    value = value
}

/**
 * i counts from the top: for [a, b, c], i=2 gives b and i=1 gives c, while fewer than i elements
 * gives null.
 */
fun <T> Stack<T>.peekFromTop(i: Int = 2): T? =
    synchronized(Any()) {
        if (size < i) null else elementAt(size - i)
    }

/**
 * Example: 0.returnIf({ this < 1 }, 1) gives 1, while 5 with the same arguments stays 5.
 */
fun <T> T.returnIf(
    condition: T.() -> Boolean,
    other: T
): T = if (condition()) other else this

fun Context.getColorCompat(@ColorRes colorInt: Int): Int = getColor(colorInt)

suspend fun <T> retry(
    times: Int,
    block: suspend () -> T
): T {
    var lastException: Exception? = null
    // Each failure is kept and the last one rethrown after all tries; with times of 0 it stays
    // null, so !! throws NullPointerException.
    repeat(times) {
        try {
            return block()
        } catch (e: Exception) {
            lastException = e
        }
    }
    throw lastException!!
}

fun SharedPreferences.putBooleanSetting(
    settingsName: String,
    settingsValue: Boolean
) {
    // apply() updates the in-memory values at once and writes them to disk in the background.
    with(this.edit()) {
        putBoolean(settingsName, settingsValue)
        apply()
    }
}

fun SharedPreferences.putIntSetting(
    settingsName: String,
    settingsValue: Int
) {
    with(this.edit()) {
        putInt(settingsName, settingsValue)
        apply()
    }
}

fun SharedPreferences.putStringSetting(
    settingsName: String,
    settingsValue: String
) {
    with(this.edit()) {
        putString(settingsName, settingsValue)
        apply()
    }
}

fun SharedPreferences.removeSetting(settingsName: String) {
    with(this.edit()) {
        remove(settingsName)
        apply()
    }
}
