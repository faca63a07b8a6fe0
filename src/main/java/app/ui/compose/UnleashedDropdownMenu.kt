/*
 * Renders a Material dropdown menu from a list of item models, with an optional centered header
 * and dividers between rows. Clicking a selectable row calls the dismiss callback and then reports
 * the row's index. Unselectable rows ignore clicks and draw their text and trailing icon in a
 * fixed resource color. Row height and vertical shift depend on the row's position and on whether
 * a header is shown.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.camera.model.DropdownMenuItem as UnleashedMenuItem
import app.camera.settings.applyIf
import app.layout.FontWeight
import app.layout.tstarProFontFamily

// Menu dimension defaults
private val menuMinWidth = 240.dp
private val menuOffset = DpOffset(0.dp, 8.dp)
/**
 * Edge rows are 8dp shorter than middle rows (36 vs 44), and the modifiers below shift them 4dp
 * toward the menu border.
 */
private val menuEdgeItemHeight = 36.dp
private val menuItemHeight = 44.dp

/**
 * Both callbacks are nullable and are invoked through safe calls, so a null callback is simply
 * skipped. If onItemSelected is null but onDismiss is set, a selectable click still closes the
 * menu.
 */
@Composable
fun UnleashedDropdownMenu(
    expanded: Boolean,
    dropDownMenuItems: List<UnleashedMenuItem>,
    selectedItemText: String? = null,
    onItemSelected: ((Int) -> Unit)?,
    onDismiss: (() -> Unit)?,
    backgroundColor: Color = colorResource(2131034149),
    dividerColor: Color = colorResource(2131034776),
    textColor: Color = colorResource(2131034832),
    headerColor: Color = colorResource(2131034773),
    minWidth: Dp = menuMinWidth,
    offset: DpOffset = menuOffset,
    edgeItemHeight: Dp = menuEdgeItemHeight,
    itemHeight: Dp = menuItemHeight
) {
    // Only the medium shape is overridden, and only for the subtree that builds the menu; the rest
    // of the theme is copied unchanged.
    MaterialTheme(
        shapes = MaterialTheme.shapes.copy(medium = RoundedCornerShape(12.dp))
    ) {
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { onDismiss?.invoke() },
            modifier = Modifier
                .width(minWidth)
                .background(backgroundColor),
            offset = offset
        ) {
            // Optional header above the items
            selectedItemText?.let { title ->
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .offset(y = (-2).dp)
                        .height(32.dp),
                    color = headerColor,
                    fontSize = 17.sp,
                    textAlign = TextAlign.Center
                )
                // When this header is shown, row 0 loses its edge treatment and falls through to
                // the DropdownMenuItem default height, because the middle-row rule also excludes
                // index 0.
                Divider(color = dividerColor)
            }

            dropDownMenuItems.forEachIndexed { index, item ->
                DropdownMenuItem(
                    onClick = {
                        if (item.isSelectable) {
                            // The menu is dismissed before the index is reported, so the selection
                            // handler runs after the close request.
                            onDismiss?.invoke()
                            onItemSelected?.invoke(index)
                        }
                    },
                    // Edge items are pulled toward the menu border; middle items use the regular height
                    modifier = Modifier
                        .applyIf(index == 0 && selectedItemText == null) {
                            // With a single item and no header, this rule and the last-row rule
                            // both apply. The offsets of -4dp and +4dp cancel out, and the height
                            // is edgeItemHeight.
                            offset(y = (-4).dp).height(edgeItemHeight)
                        }
                        .applyIf(index == dropDownMenuItems.lastIndex) {
                            offset(y = 4.dp).height(edgeItemHeight)
                        }
                        .applyIf(index != 0 && index != dropDownMenuItems.lastIndex) {
                            // Middle rows include neither index 0 nor the last index, so a
                            // two-item list has no middle rows.
                            height(itemHeight)
                        }
                ) {
                    item.leadingIcon?.let { icon ->
                        UnleashedIcon(icon = icon)
                    }

                    // Unselectable items use the disabled color
                    Text(
                        text = item.title,
                        modifier = Modifier.weight(1f),
                        color = if (item.isSelectable) {
                            // item.color holds a color resource id; when it is null the row uses
                            // textColor.
                            item.color?.let { colorResource(it) } ?: textColor
                        } else {
                            // This is the same resource id that headerColor uses by default.
                            colorResource(2131034773)
                        },
                        style = TextStyle(fontSize = 17.sp, fontFamily = tstarProFontFamily(FontWeight.REGULAR))
                    )

                    // The trailing icon is fixed at 20dp and tinted with the same color rule as
                    // the title.
                    item.trailingIcon?.let { icon ->
                        UnleashedIcon(
                            icon = icon,
                            color = if (item.isSelectable) {
                                item.color?.let { colorResource(it) } ?: textColor
                            } else {
                                colorResource(2131034773)
                            },
                            size = 20.dp
                        )
                    }
                }

                // Divider between items (except after the last item)
                if (index != dropDownMenuItems.lastIndex) {
                    Divider(color = dividerColor)
                }
            }
        }
    }
}
