/*
 * Opens the bracketing screen through SavedUnitScreens.start and checks two things: the view model
 * posts the not-supported warning, and the warning's compose view is laid out entirely above the
 * trigger footer.
 */
package photomode

import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.manage.SavedUnitScreens
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.bracketing.BracketingModeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Bracketing (29) from the start on the stand-in unit, a model without the bracketing feature; with real text metrics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BracketingWarningTest : SavedUnitScreens() {
    @Test
    fun theWarningLiesWhollyAboveTheTriggerBar() {
        start(29)
        assertEquals(app.getString(R.string.bracketing_not_supported), ViewModelProvider(shown)[BracketingModeViewModel::class.java].warningFlow.value)
        val (warning, trigger) = listOf(R.id.composeContent, R.id.footerBinding).map { id ->
            val view = shown.requireView().findViewById<View>(id)
            // Each view becomes a pair of its top y on screen and its height; getLocationOnScreen
            // fills the two-element array with x, then y.
            IntArray(2).also { view.getLocationOnScreen(it) }[1] to view.height
        }
        // Passes only when the warning has a height and its bottom edge (top plus height) is no
        // lower than the trigger's top; for example, top 400 and height 120 need the trigger at
        // 520 or below.
        assertTrue("$warning $trigger", warning.second > 0 && warning.first + warning.second <= trigger.first)
    }
}
