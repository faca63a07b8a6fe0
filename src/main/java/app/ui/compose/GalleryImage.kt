/*
 * Draws one gallery cell: a placeholder prompt, a failed-thumbnail glyph, or the loaded thumbnail
 * with a dimming overlay, plus download and queue indicators and a long-press dropdown menu.
 * GalleryImage keeps the cell's local state (menu open flag, the thumbnail's root position and
 * size, overlay flag, failure flag) and picks a branch from the item's type and the failure flag.
 * ProcessIndicator watches the shared progress flow for an entry whose name matches the item and
 * reports through isTransferOngoing, which GalleryImage uses to toggle the overlay.
 * GalleryItemDropdownMenu turns a selected index back into its DropdownMenuItem and reports a
 * closed state when dismissed.
 */
package app.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import app.camera.model.CameraIconGlyphs
import app.camera.model.DropdownMenuItem
import app.camera.model.DropdownMenuUiDataHolder
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.camera.model.GalleryPlaceholderSimpleUiItem
import app.gallery2.GalleryCancellableProgressIndicator
import coil.compose.AsyncImage
import app.ui.compose.UnleashedIcon as GlyphIcon
import app.ui.compose.UnleashedDropdownMenu as DropdownMenuContent2
import kotlinx.coroutines.flow.StateFlow

/**
 * Every callback is nullable, so a missing one turns the matching tap into a no-op.
 * downloadProcessProvider emits pairs of file name and progress, read by ProcessIndicator.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GalleryImage(
    item: GalleryItem2,
    modifier: Modifier = Modifier,
    downloadProcessProvider: StateFlow<List<Pair<String, Float>>>,

    onClick: ((GalleryItem2) -> Unit)? = null,
    onCancelClick: ((GalleryItem2) -> Unit)? = null,

    dropdownItemsProvider: (GalleryItem2) -> List<DropdownMenuItem>,
    onDropdownItemClick: ((GalleryImageUiItem, DropdownMenuItem) -> Unit)? = null,
    onDropdownStateChange: ((DropdownMenuUiDataHolder) -> Unit)? = null,
) {
    // The menu opens only from a long press and closes only through the menu's dismiss callback.
    var dropdownShown by remember { mutableStateOf(false) }
    // Offset and size stay zero until the thumbnail has been laid out. The failed glyph records
    // neither, so a long press there reports the last values recorded, or zeros if no thumbnail
    // was ever laid out.
    var dropdownOffset by remember { mutableStateOf(Offset.Zero) }
    var dropdownSize by remember { mutableStateOf(Size.Zero) }

    // Computed once when this slot first composes: true only for an image item whose sizes are
    // downloaded and that is not queued. After that it changes only through the isTransferOngoing
    // callback.
    var isOverlayShown by remember {
        mutableStateOf(
            item is GalleryImageUiItem && item.isDownloadedSizes() && !item.isQueued()
        )
    }

    // Set by the thumbnail's onError and cleared by the hidden retry image's onSuccess, which
    // switches the cell between the two image branches.
    var isDownloadFailed by remember { mutableStateOf(false) }

    // Converted to dp and reused for the outer box, the placeholder and the thumbnail so their
    // corners match.
    val galleryImageCornerRadius = 4f
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(galleryImageCornerRadius.dp))
            .background(colorResource(2131034149))
    ) {
        // Order matters: a placeholder is checked first, and the failure branch applies only to
        // image items. Any other GalleryItem2 draws just the background and the progress
        // indicator.
        if (item is GalleryPlaceholderSimpleUiItem) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(galleryImageCornerRadius.dp))
                    .background(colorResource(2131034148))
                    .clickable { onClick?.invoke(item) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                GlyphIcon(CameraIconGlyphs.ImageModeMulti, color = colorResource(2131034139))
                Text(stringResource(2131886454), color = colorResource(2131034139))
            }
        }
        else if (isDownloadFailed && item is GalleryImageUiItem) {
            // The 48 dp failure glyph takes over the thumbnail's gestures, so tap and long press
            // behave the same as on a loaded image.
            GlyphIcon(
                CameraIconGlyphs.ImageModeNotAvailable,
                Modifier
                    .align(Alignment.Center)
                    .combinedClickable(
                        onLongClick = {
                            dropdownShown = true
                            onDropdownStateChange?.invoke(DropdownMenuUiDataHolder(true, dropdownOffset, dropdownSize))
                        },
                        onClick = { onClick?.invoke(item) }
                    ),
                colorResource(2131034773),
                48.dp
            )
            // keeps retrying the thumbnail in the background; a successful load brings the image back
            AsyncImage(
                model = item.getThumbnailFile(),
                contentDescription = stringResource(2131886430),
                modifier = Modifier.size(1.dp),
                onSuccess = { isDownloadFailed = false }
            )
        }
        else if (item is GalleryImageUiItem) {
            // The caller's modifier is applied here as well as on the outer Box, so any size or
            // padding it carries also shapes the image itself. isCropped chooses Crop (fill and
            // trim) over Fit (letterbox).
            AsyncImage(
                model = item.getThumbnailFile(),
                contentDescription = "Image",
                modifier = modifier
                    .clip(RoundedCornerShape(galleryImageCornerRadius.dp))
                    .onGloballyPositioned {
                        // remembered so the dropdown can be placed over this image
                        dropdownOffset = it.positionInRoot()
                        // toSize turns the integer pixel size into a float Size for
                        // DropdownMenuUiDataHolder.
                        dropdownSize = it.size.toSize()
                    }
                    .combinedClickable(
                        onLongClick = {
                            dropdownShown = true
                            onDropdownStateChange?.invoke(DropdownMenuUiDataHolder(true, dropdownOffset, dropdownSize))
                        },
                        onClick = { onClick?.invoke(item) }
                    )
                    .background(colorResource(2131034149)),
                onError = { isDownloadFailed = true },
                contentScale = if (item.isCropped()) ContentScale.Crop else ContentScale.Fit
            )
            // Fades in a 20 percent black layer over a downloaded thumbnail while no transfer is
            // reported for it.
            AnimatedVisibility(
                visible = isOverlayShown,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.2f)))
            }
        }


        // progress indicator
        ProcessIndicator(item, downloadProcessProvider, onCancelClick, isTransferOngoing = {
            isOverlayShown = !it && item is GalleryImageUiItem && item.isDownloadedSizes()
        })

        // The queued spinner is composed only while the thumbnail has not failed; the dropdown
        // menu also opens from a failed one.
        if (item is GalleryImageUiItem) {
            // The spinner shows only for a queued item whose thumbnail has not failed, and tapping
            // anywhere on it cancels the item.
            if (!isDownloadFailed && item.isQueued()) {
                // queued item: spinner with a cancel symbol
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 2.dp, bottom = 2.dp)
                        .clickable { onCancelClick?.invoke(item) }
                ) {
                    // Ring and X glyph are both 32 dp and centered, so the X sits inside the ring.
                    CircularProgressIndicator(
                        Modifier.size(32.dp).align(Alignment.Center),
                        colorResource(2131034139),
                        2.dp
                    )
                    GlyphIcon(
                        CameraIconGlyphs.Symbol32NoBGX,
                        Modifier.align(Alignment.Center),
                        colorResource(2131034139),
                        32.dp
                    )
                }
            }
            // The menu is composed only while open, and dropdownItemsProvider is called again on
            // every recomposition while it stays open. GalleryItemDropdownMenu always dismisses
            // with an inactive holder, so this sets dropdownShown to false and forwards the closed
            // state.
            if (dropdownShown) {
                val dropdownItemList = dropdownItemsProvider(item)
                GalleryItemDropdownMenu(dropdownShown, item, dropdownItemList, onDropdownItemClick, onDismiss = {
                    dropdownShown = it.isActive
                    onDropdownStateChange?.invoke(it)
                })
            }
        }
    }
}

/**
 * Closing the menu always reports DropdownMenuUiDataHolder(false), with no position or size.
 */
@Composable
fun GalleryItemDropdownMenu(
    expanded: Boolean,
    item: GalleryImageUiItem,
    itemList: List<DropdownMenuItem>,
    onItemClick: ((GalleryImageUiItem, DropdownMenuItem) -> Unit)?,
    onDismiss: ((DropdownMenuUiDataHolder) -> Unit)?
) {
    val backgroundColor = colorResource(2131034771)
    DropdownMenuContent2(
        expanded,
        itemList,
        null,
        onItemSelected = { idx -> onItemClick?.invoke(item, itemList[idx]) },
        onDismiss = { onDismiss?.invoke(DropdownMenuUiDataHolder(false)) },
        backgroundColor = backgroundColor
    )
}


/**
 * Runs inside the cell's Box so the bar can be aligned to its bottom-end corner.
 */
@Composable
fun BoxScope.ProcessIndicator(
    item: GalleryItem2,
    downloadProcessProvider: StateFlow<List<Pair<String, Float>>>,
    onCancelClick: ((GalleryItem2) -> Unit)?,
    isTransferOngoing: (Boolean) -> Unit
) {
    val downloadProgress by downloadProcessProvider.collectAsState()

    // Only the first entry with a matching name counts. If none matches, both values become null
    // and the else branch runs.
    val (fileName, progress) = downloadProgress.firstOrNull { it.first == item.getName() } ?: (null to null)


    // Example: ("a.jpg", 0.5f) for item a.jpg shows the tinted layer and a half-filled bar, while
    // ("a.jpg", 1f) hides it. Only exactly 1f counts as finished.
    if (fileName == item.getName() && progress != 1f) {
        // Called on every composition of this branch, not only when the state changes, so
        // GalleryImage sets isOverlayShown again each time.
        isTransferOngoing(true)
        Box(
            Modifier
                .fillMaxSize()
                .background(colorResource(2131034147).copy(alpha = 0.4f))
        ) {
            // Progress is passed as a lambda so the bar reads the latest value when it draws.
            GalleryCancellableProgressIndicator(
                { progress ?: 0f },
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 2.dp, bottom = 2.dp),
                32.dp,
                2.dp,
                false,
                { onCancelClick?.invoke(item) })
        }
    }
    else {
        // Reporting false makes GalleryImage show the overlay again, but only if the image's sizes
        // are downloaded.
        isTransferOngoing(false)
    }
}
