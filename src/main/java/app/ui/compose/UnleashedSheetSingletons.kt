package app.ui.compose

import androidx.compose.runtime.Composable

/**
 * Holding the lambda in an object gives every caller the same instance.
 */
object UnleashedSheetSingletons {

    // Empty content used by the guidance bottom sheet
    val guidanceSheetLambda: @Composable () -> Unit = {

    }
}
