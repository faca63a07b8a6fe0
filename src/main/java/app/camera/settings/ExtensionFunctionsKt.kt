package app.camera.settings

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import app.device.decode.CameraModelMapper
import app.login.ApiLoginFragment
import app.tags.AddTagFragment
import app.qr.QrFragment
import csvimport.CsvImportMapperFragment
import tagedit.ui.EditTagFragment
import ui.gotphotoimport.GotPhotoImportMapperFragment
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import java.util.Stack

@Composable
fun Float.toSp(): TextUnit = with(LocalDensity.current) { toSp() }

fun TextView.animateTextColor(
    newColor: Int,
    duration: Long,
) {
    val colorAnimation = android.animation.ObjectAnimator.ofInt(this, "textColor", currentTextColor, newColor)
    colorAnimation.duration = duration
    // Blends each colour channel separately; plain int interpolation would mix them into unrelated
    // colours.
    colorAnimation.setEvaluator(android.animation.ArgbEvaluator())
    colorAnimation.start()
}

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
    // With no match, indexOfFirst gives -1 and set throws. The list is then returned unchanged.
    // Otherwise it is edited in place.
    return try {
        val index = this.indexOfFirst { element -> condition(element) }
        this.apply {
            set(index, change(get(index)))
        }
    } catch (e: IndexOutOfBoundsException) {
        this
    }
}


/**
 * Two nulls count as equal; null against a non-null is false.
 */
fun String?.equalsIgnoreCase(other: String?): Boolean {
    return this.equals(other, ignoreCase = true)
}

fun View.fadeIn(duration: Long) {
    if (this.visibility != View.VISIBLE) {
        // Start transparent so the view does not flash at full opacity.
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
                override fun onAnimationEnd(animation: Animator) {
                    this@fadeOut.visibility = View.GONE
                    // Reset alpha so a later plain visibility change shows the view fully.
                    this@fadeOut.alpha = 1f
                }
            })
    }
}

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

fun <T> MutableLiveData<T>.refreshLiveData() {
    // Setting the same value notifies observers again. This must run on the main thread.
    value = value
}

fun ApiLoginFragment.withAutoSignIn(
    autoSignIn: Boolean,
    userId: String? = null,
): ApiLoginFragment {
    arguments =
        bundleOf(
            "AutoSignIn" to autoSignIn,
            "AutoSignIn" to userId,
        )
    return this
}

fun CsvImportMapperFragment.withSelectedFileUri(uri: Uri): CsvImportMapperFragment {
    // Replaces any arguments set earlier. The same applies to the other with* builders.
    arguments = bundleOf("SelectedFileUri" to uri)
    return this
}

fun GotPhotoImportMapperFragment.withJobSubjects(
    jobId: String,
    subjectsList: List<GotPhotoJobSubjectsListResponse>,
): GotPhotoImportMapperFragment {
    arguments =
        bundleOf(
            "SelectedJobId" to jobId,
            "SubjectList" to subjectsList,
        )
    return this
}

fun AddTagFragment.withArguments(
    projectId: Long,
    firstGrouping: String?,
    secondGrouping: String?,
): AddTagFragment {
    arguments =
        bundleOf(
            AddTagFragment.Companion.projectIdKey to projectId,
            AddTagFragment.Companion.firstGroupingKey to firstGrouping,
            AddTagFragment.Companion.secondGroupingKey to secondGrouping,
        )
    return this
}

fun EditTagFragment.withSelectedItem(selectedItemId: Long): EditTagFragment {
    arguments = bundleOf("selectedItem" to selectedItemId)
    return this
}

fun QrFragment.withQrData(qrData: String?): QrFragment {
    arguments = bundleOf("QrData" to qrData)
    return this
}

/**
 * i = 1 is the top element, and the default 2 is the one below it. Gives null when fewer than i
 * elements exist.
 */
fun <T> Stack<T>.peekFromTop(i: Int = 2): T? =
    synchronized(Any()) {
        if (size < i) null else elementAt(size - i)
    }

fun <T> T.returnIf(
    condition: T.() -> Boolean,
    other: T
): T = if (condition()) other else this

/**
 * Context.getColor requires API level 23 or later.
 */
fun Context.getColorCompat(@ColorRes colorInt: Int): Int = getColor(colorInt)

/**
 * Returns the first successful result and otherwise rethrows the last exception. times must be at
 * least 1, or the !! throws NullPointerException.
 */
suspend fun <T> retry(
    times: Int,
    block: suspend () -> T
): T {
    var lastException: Exception? = null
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
    with(this.edit()) {
        putBoolean(settingsName, settingsValue)
        // apply() writes asynchronously and returns immediately. The same holds for the helpers
        // below.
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
