/*
 * Wraps screen content in a Material modal bottom sheet whose visibility and body follow a
 * StateFlow of SheetModel values. UnleashedBottomSheet collects the flow, shows or hides the sheet
 * according to the model's isVisible flag, and picks a body by the model's subtype. A body is
 * either an explanation sheet with auto-cycling screenshots and text, or a sheet hosting a
 * fragment. Both kinds of body go through one shared layout with a close icon, a gradient title, a
 * flexible middle slot and one or two buttons. The close icon only hides the sheet; the model's
 * onDismiss callback runs from the sheet's visibility, not from the icon.
 */
package app.ui.compose


import com.jallalio.unleashed.R
import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import coil.compose.AsyncImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import app.ui.editaccessory.EditAccessoryFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.File
import kotlin.time.Duration.Companion.seconds
import app.layout.FontWeight2
import app.layout.geomanistFontFamily
import fenlavex.FenlaVexFragment
import app.camera.model.AccessoryEditSheet
import app.camera.model.BlePairingSheet
import app.camera.model.CameraIconGlyphs
import app.camera.model.GeneralDoubleActionExplanationSheet
import app.camera.model.GeneralSingleActionExplanationSheet
import app.camera.model.SheetModel

/**
 * Callers change what is shown only by emitting a new model. Any model subtype not matched below
 * gives an empty sheet body while the wrapped content still shows.
 */
@SuppressLint("ResourceType")
@Suppress("DEPRECATION")
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun UnleashedBottomSheet(
    bottomSheetFlow: StateFlow<SheetModel>,
    content: @Composable () -> Unit = {},
) {
    val bottomSheetState = bottomSheetFlow.collectAsState()
    // Screen height in dp, used to make every sheet body 24 dp shorter than the screen; for
    // example, an 800 dp screen gives a 776 dp body.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // Starts hidden, and both skipHalfExpanded and the confirm check keep the sheet from settling
    // half open, so it moves only between hidden and fully expanded.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden, confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded },
        skipHalfExpanded = true,
    )

    // Scope tied to the composition, so show and hide animations can be launched from click
    // callbacks as well as from the effects.
    val coroutineScope = rememberCoroutineScope()

    // Expands or hides the sheet whenever the shown model changes
    LaunchedEffect(bottomSheetState.value) {
        // Launching in the composition scope instead of the effect's own coroutine means a newer
        // model that restarts the effect does not cancel an animation already running.
        coroutineScope.launch {
            if (bottomSheetState.value.isVisible) {
                sheetState.show()
            } else {
                sheetState.hide()
            }
        }
    }

    // Notifies the current model each time the sheet gets hidden
    LaunchedEffect(sheetState) {
        // snapshotFlow emits again only when isVisible actually changes, so the callback fires on
        // moves to hidden, whether a new model, a swipe, the close icon or a scrim tap caused
        // them. It reads whichever model is current at that moment.
        snapshotFlow { sheetState.isVisible }.collect { isVisible ->
            if (!isVisible) {
                bottomSheetState.value.onDismiss?.invoke()
            }
        }
    }

    ModalBottomSheetLayout(sheetState = sheetState, sheetContent = {
        when (val state = bottomSheetState.value) {
            is GeneralSingleActionExplanationSheet -> {
                // Only one action exists here, so passing a null right action makes the shared
                // layout draw a single amber button.
                UnleashedExplanationBottomSheet(
                    title = state.title,
                    screenShots = state.screenShots,
                    explanation = state.explanationText,
                    modifier = Modifier.height((screenHeight - 24).dp),
                    onLeftAction = { state.onActionClicked?.invoke() },
                    onRightAction = null,
                    leftButtonText = state.actionButtonText,
                    rightButtonText = null,
                    onDismiss = {
                        coroutineScope.launch {
                            // The close icon only hides the sheet; the model's own onDismiss is
                            // then reached through the visibility watcher above.
                            sheetState.hide()
                        }
                    })
            }

            is GeneralDoubleActionExplanationSheet -> {
                // Both actions are wrapped in non-null lambdas, so the layout uses the two-button
                // styling even when the model's callbacks are null. The right button still appears
                // only when rightButtonText is non-null.
                UnleashedExplanationBottomSheet(
                    title = state.title,
                    screenShots = state.screenShots,
                    explanation = state.explanationText,
                    modifier = Modifier.height((screenHeight - 24).dp),
                    onLeftAction = { state.onLeftAction?.invoke() },
                    onRightAction = { state.onRightAction?.invoke() },
                    leftButtonText = state.leftButtonText,
                    rightButtonText = state.rightButtonText,
                    onDismiss = {
                        coroutineScope.launch {
                            sheetState.hide()
                        }
                    })
            }

            is BlePairingSheet -> {
                // Hosts a FenlaVexFragment in the sheet body; the model supplies the title and
                // both button labels and actions.
                UnleashedFragmentContainerBottomSheet(
                    title = state.title,
                    modifier = Modifier.height((screenHeight - 24).dp),
                    onDismiss = {
                        coroutineScope.launch {
                            sheetState.hide()
                        }
                    },
                    onLeftAction = {
                        state.onLeftAction?.invoke()
                    },
                    onRightAction = {
                        state.onRightAction?.invoke()
                    },
                    leftButtonText = state.leftButtonText,
                    rightButtonText = state.rightButtonText,
                    fragment = FenlaVexFragment()
                )
            }

            is AccessoryEditSheet -> {
                // Hosts an EditAccessoryFragment with a single button, labelled from the done
                // string resource, that calls the model's back action.
                UnleashedFragmentContainerBottomSheet(
                    title = state.title,
                    modifier = Modifier.height((screenHeight - 24).dp),
                    onDismiss = {
                        coroutineScope.launch {
                            sheetState.hide()
                        }
                    },
                    onLeftAction = {
                        state.onBackAction?.invoke()
                    },
                    onRightAction = null,
                    leftButtonText = stringResource(R.string.done_string),
                    rightButtonText = null,
                    fragment = EditAccessoryFragment()
                )
            }

            else -> {
                //do nothing
            }
        }
    }, content = content)
}

/**
 * Places the screenshot pager above a scrollable explanation text inside the shared layout.
 */
@Composable
private fun UnleashedExplanationBottomSheet(
    title: String,
    screenShots: List<File>,
    explanation: String,
    modifier: Modifier = Modifier,
    onLeftAction: () -> Unit,
    onRightAction: (() -> Unit)?,
    leftButtonText: String?,
    rightButtonText: String?,
    onDismiss: () -> Unit,
) {
    UnleashedGuidanceBottomSheet(
        title,
        modifier,
        onLeftAction,
        onRightAction,
        leftButtonText,
        rightButtonText,
        onDismiss
    ) {
        UnleashedScreenShotContainer(screenShots)
        // weight(1f) gives the text all the height left between the pager and the buttons, and
        // verticalScroll lets a long explanation scroll inside it instead of pushing the buttons
        // off the sheet.
        Column(
            modifier = Modifier
                .padding(horizontal = 48.dp)
                .padding(top = 26.dp)
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                explanation, style = TextStyle(
                    color = colorResource(R.color.dark_175_243_219),
                    fontSize = 16.sp,
                    fontFamily = geomanistFontFamily(FontWeight2.REGULAR),
                    lineHeight = 20.sp
                )
            )
        }
    }
}

/**
 * Fills the shared layout's middle slot with a fragment container that takes all the remaining
 * height.
 */
@Composable
private fun UnleashedFragmentContainerBottomSheet(
    title: String,
    modifier: Modifier,
    onDismiss: () -> Unit,
    onLeftAction: () -> Unit,
    onRightAction: (() -> Unit)?,
    leftButtonText: String,
    rightButtonText: String?,
    fragment: Fragment,
) {
    UnleashedGuidanceBottomSheet(
        title,
        modifier,
        onLeftAction,
        onRightAction,
        leftButtonText,
        rightButtonText,
        onDismiss
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The lambda adds the given fragment into the container id it is handed.
            FragmentContainer(Modifier.fillMaxSize()) { containerId ->
                add(containerId, fragment)
            }
        }
    }
}

/**
 * Shared frame for every sheet body: a close icon at the top end, the title, the caller's content,
 * then a button row.
 */
@SuppressLint("ResourceType")
@OptIn(ExperimentalTextApi::class)
@Composable
private fun UnleashedGuidanceBottomSheet(
    title: String,
    modifier: Modifier = Modifier,
    onLeftAction: () -> Unit,
    onRightAction: (() -> Unit)?,
    leftButtonText: String?,
    rightButtonText: String?,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier.background(colorResource(R.color.dark_main_background)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tapping the 32 dp close glyph calls onDismiss, which the callers use to hide the sheet.
        UnleashedIcon(
            CameraIconGlyphs.Symbol32CircleX,
            Modifier
                .align(Alignment.End)
                .padding(top = 16.dp, end = 16.dp)
                .clickable { onDismiss() },
            size = 32.dp
        )
        // The title is drawn at 40 sp with a linear gradient brush between two color resources.
        Text(
            title,
            modifier = Modifier
                .padding(top = 16.dp, bottom = 24.dp)
                .align(Alignment.CenterHorizontally),
            fontSize = 40.sp,
            style = TextStyle(
                brush = Brush.linearGradient(listOf(colorResource(2131034206), colorResource(2131034819))),
                fontFamily = geomanistFontFamily(FontWeight2.BLACK)
            )
        )
        // Content runs in this ColumnScope, so callers can use weight to claim the space between
        // the title and the buttons.
        content()
        Row(
            modifier = Modifier
                .padding(start = 16.dp, top = 48.dp, end = 16.dp, bottom = 16.dp)
                .align(Alignment.CenterHorizontally)
        ) {
            // The left button is amber and gets true as its fourth argument only when there is no
            // right action; with two actions it switches to the nested black style. A null label
            // becomes an empty string.
            UnleashedButton(
                if (onRightAction == null) ButtonVariant.AMBER else ButtonVariant.BLACK_NESTED,
                leftButtonText ?: "",
                Modifier
                    .weight(1f)
                    .padding(horizontal = 16.dp),
                onRightAction == null,
                onLeftAction
            )
            // The right button needs both its action and its label to be present.
            if (onRightAction != null && rightButtonText != null) {
                UnleashedButton(
                    ButtonVariant.AMBER,
                    rightButtonText,
                    Modifier
                        .weight(1f)
                        .padding(horizontal = 16.dp),
                    false,
                    onRightAction
                )
            }
        }
    }
}

/**
 * Auto-advancing pager over the screenshot files.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
private fun ColumnScope.UnleashedScreenShotContainer(
    screenShots: List<File>
) {
    val pagerState = rememberPagerState()
    // Keyed on the current page, so each page change, by timer or by swipe, restarts the
    // countdown. With three screenshots, page 0 waits 2 s and animates to page 1, and page 1 waits
    // 2 s and moves to page 2. The last page waits 2 plus 3 s and jumps to page 0 without
    // animation, starting the cycle again. With one screenshot the jump to page 0 changes nothing,
    // so the effect does not run again.
    LaunchedEffect(pagerState.currentPage) {
        launch {
            delay(2.seconds) // delay before starting switching
            // advance to the next screenshot, or return to the first one after the last
            if (pagerState.currentPage != screenShots.size - 1) {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            } else {
                delay(3.seconds)
                pagerState.scrollToPage(0)
            }
        }
    }
    HorizontalPager(
        count = screenShots.size,
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(horizontal = 48.dp),
        state = pagerState,
        itemSpacing = 16.dp
    ) {
        // Each page loads its file by path, cropped to fill the width and clipped to 8 dp rounded
        // corners.
        AsyncImage(
            model = screenShots[it].path,
            contentDescription = "explanation image",
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
    }

}
