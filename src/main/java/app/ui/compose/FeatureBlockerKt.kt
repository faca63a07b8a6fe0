/*
 * Builds a full-screen overlay that covers a feature while it is locked, expiring or expired.
 * FirebaseFeatureBlocker turns a FeatureStatus and the showCloseButton and showTry flags into
 * three derived values: a description string, an optional link label and whether the close button
 * appears. It then hands them to BasicFeatureBlocker inside a fading AnimatedVisibility.
 * BasicFeatureBlocker only lays out what it is given. The two callbacks pass straight through:
 * tryWithoutClicked becomes the underlined link's action and learnMoreClicked becomes the close
 * button's action.
 */
package app.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jallalio.unleashed.R
import feature.unlock.Feature
import feature.unlock.FeatureStatus
import app.layout.FontWeight
import app.layout.tstarProFontFamily

/**
 * Picks the blocker's wording from featureStatus, with showCloseButton taking priority over the
 * per-status texts. The value computed as title ends up as the underlined link text, so a null
 * title removes that link, and the whole overlay is hidden when the status is Elapsed.
 */
@Composable
internal fun FirebaseFeatureBlocker(
    featureStatus: FeatureStatus,
    showCloseButton: Boolean,
    showTry: Boolean,
    feature: Feature,
    unleashedSerialNumber: String,
    tryWithoutClicked: () -> Unit,
    learnMoreClicked: () -> Unit,
) {
    // A feature without a name (Basic) fills the name placeholder with an empty string.
    val featureName = feature.nameRes?.let { stringResource(it) } ?: ""
    // title, description and showActionButton are each set by exactly one of the two branches
    // below before the overlay is built; title stays null whenever no link should be shown.
    var title: String? = null
    var description: String = ""
    var showActionButton = false

    // With showCloseButton set, the close button and the unlock link always appear. Only a
    // Permanent status changes the description; every other status gets the blocked message, which
    // takes just the feature name.
    if (showCloseButton) {
        showActionButton = true
        title = stringResource(R.string.unlock_feature)
        description = if (featureStatus == FeatureStatus.Permanent) {
            stringResource(
                R.string.feature_unlocked_message_description,
                featureName,
                stringResource(feature.descriptionRes),
            )
        } else {
            stringResource(
                R.string.feature_blocked_message_description,
                featureName,
            )
        }
    } else {
        // Only the four listed statuses show the close button; any other status, such as Elapsed,
        // leaves it off.
        showActionButton = when (featureStatus) {
            FeatureStatus.Permanent -> true
            FeatureStatus.Expired -> true
            is FeatureStatus.Remaining -> true
            FeatureStatus.NotUnlocked -> true
            else -> false
        }

        // Only Permanent and Remaining get a link label; Expired and NotUnlocked show a
        // description and the close button but no link.
        title = when (featureStatus) {
            FeatureStatus.Permanent -> {
                stringResource(R.string.unlock_feature)
            }
            FeatureStatus.Expired -> {
                null
            }
            is FeatureStatus.Remaining -> {
                stringResource(R.string.expiring_feature_blocker_title)
            }
            FeatureStatus.NotUnlocked -> {
                null
            }
            else -> {
                null
            }
        }

        // Each status has its own resource with its own placeholders; Permanent also inserts the
        // feature's description text, while the others insert the serial number.
        description = when (featureStatus) {
            FeatureStatus.Permanent -> {
                stringResource(
                    R.string.feature_unlocked_message_description,
                    featureName,
                    stringResource(feature.descriptionRes),
                )
            }
            FeatureStatus.Expired -> {
                // showTry picks between two expired-message resources, and both receive the
                // feature name and the serial number in the same order.
                if(showTry) {
                    stringResource(
                        R.string.expired_feature_blocker_description_ufa,
                        featureName,
                        unleashedSerialNumber
                    )
                } else {
                    stringResource(
                        R.string.expired_feature_blocker_description_unleashed,
                        featureName,
                        unleashedSerialNumber
                    )
                }
            }
            is FeatureStatus.Remaining -> {
                // The singular unit is used only for exactly one day: days = 1 selects
                // R.string.day, while days = 3 or a null days selects R.string.days.
                val pluralResId = if (featureStatus.days == null || featureStatus.days != 1L) {
                    R.string.days
                } else {
                    R.string.day
                }
                // The count is passed as text through toString, so the resource receives the
                // number already formatted as a string, not as an integer argument.
                stringResource(
                    R.string.expiring_feature_blocker_description,
                    featureName,
                    unleashedSerialNumber,
                    featureStatus.days.toString(),
                    stringResource(pluralResId)
                )
            }
            FeatureStatus.NotUnlocked -> {
                stringResource(
                    R.string.not_unlocked_feature_blocker_description,
                    featureName,
                    unleashedSerialNumber
                )
            }
            else -> {
                ""
            }
        }
    }

    // The strings above are still resolved on every composition, including when the status is
    // Elapsed and the overlay is fading out or hidden.
    AnimatedVisibility(
        visible = featureStatus !is FeatureStatus.Elapsed,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The interaction source is remembered so it survives recomposition. The full-size
        // background gets a click handler that does nothing, so taps landing on the overlay are
        // handled here rather than passed on.
        val interactionSource = remember { MutableInteractionSource() }
        // showTitle is fixed to false here, so the caption at the top of BasicFeatureBlocker never
        // appears on this path.
        BasicFeatureBlocker(
            descriptionText = description,
            showCloseButton = showActionButton,
            showTitle = false,
            buttonText = title,
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.blocker_background))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null, // No ripple effect
                    onClick = {}
                ),
            onAlternativeActionClicked = tryWithoutClicked,
            onCloseClicked = learnMoreClicked,
        )
    }
}

/**
 * Draws the blocker purely from already-resolved strings and flags and reads no feature state. The
 * caller owns the outer size, background and click handling through modifier.
 */
@Composable
internal fun BasicFeatureBlocker(
    descriptionText: String,
    showCloseButton: Boolean,
    showTitle: Boolean,
    buttonText: String?,
    modifier: Modifier = Modifier,
    onAlternativeActionClicked: () -> Unit,
    onCloseClicked: (() -> Unit)?,
) {
    // TopEnd is only the default for children; the caption and the column each override it with
    // their own align modifier.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopEnd
    ) {
        if (showTitle) {
            // Padding is applied before the clip and background, so the 8 dp top gap stays outside
            // the rounded chip while the 2 dp horizontal padding sits inside it.
            Text(
                stringResource(R.string.locked_feature).uppercase(),
                modifier = Modifier
                    .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 0.dp)
                    .align(Alignment.TopCenter)
                    .clip(RoundedCornerShape(2.dp))
                    .background(colorResource(R.color.lblack39))
                    .padding(horizontal = 2.dp),
                textAlign = TextAlign.Start,
                style = TextStyle(
                    color = colorResource(R.color.lblack50),
                    fontSize = 13.sp,
                    fontFamily = tstarProFontFamily(FontWeight.Headline),
                    letterSpacing = 0.1.sp
                )
            )
        }

        // The column is centred in the Box and inset 16 dp on both sides; the icon row, close
        // button and link stack inside it in that order.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 16.dp)
        ) {
            Row(modifier = Modifier
            ) {
                // The lock icon is tinted with the same colour as the caption's chip background,
                // and its content description reuses the caption string.
                Image(
                    painter = painterResource(id = R.drawable.icon_lock),
                    contentDescription = stringResource(R.string.locked_feature),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = 14.dp)
                        .size(24.dp),
                    colorFilter = ColorFilter.tint(colorResource(R.color.lblack39))
                )
                Text(
                    descriptionText,
                    modifier = Modifier
                        .padding(start = 8.dp, top = 8.dp, end = 24.dp, bottom = 8.dp),
                    style = TextStyle(
                        color = colorResource(R.color.lblack8),
                        fontSize = 16.sp,
                        fontFamily = tstarProFontFamily(FontWeight.REGULAR)
                    )
                )
            }

            // onCloseClicked may be null; the button is still shown in that case, but a tap does
            // nothing.
            if (showCloseButton) {
                // The 56 dp side padding and the 36 dp height match the link below, so the button
                // and the link line up in width.
                Button(
                    onClick = {
                        onCloseClicked?.invoke()
                    },
                    modifier = Modifier
                        .padding(start = 56.dp, top = 8.dp, end = 56.dp)
                        .fillMaxWidth()
                        .height(36.dp),
                    colors = ButtonDefaults.buttonColors(
                        colorResource(R.color.lblack20)
                    ),
                    shape = RoundedCornerShape(8.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        modifier = Modifier.align(Alignment.CenterVertically),
                        contentDescription = stringResource(
                            R.string.close_shape_button_content_description
                        )
                    )
                }
            }
            // When buttonText is null, the link is not drawn at all. Because clickable comes after
            // the padding, only the 36 dp-high strip inside the 56 dp side insets responds to
            // taps.
            if (buttonText != null) {
                Text(
                    buttonText,
                    modifier = Modifier
                        .padding(start = 56.dp, top = 8.dp, end = 56.dp)
                        .fillMaxWidth()
                        .height(36.dp)
                        .clickable(
                            onClick = {
                                onAlternativeActionClicked()
                            }
                        ),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = colorResource(R.color.lblack71),
                        fontSize = 16.sp,
                        fontFamily = tstarProFontFamily(FontWeight.REGULAR),
                        textDecoration = TextDecoration.Underline
                    )
                )
            }
        }
    }
}
