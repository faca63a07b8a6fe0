package app.ui.compose

import app.camera.model.GalleryItem2
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.camera.model.CameraIconGlyphs
import app.camera.model.DropdownMenuItem
import app.camera.model.GalleryImageUiItem
import app.camera.model.IconDefinition
import coil.compose.AsyncImage
import app.ui.compose.UnleashedIcon as GlyphIcon
import app.ui.compose.UnleashedIcon as SymbolIcon
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode.GalleryModeViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.calculateCurrentOffsetForPage
import com.google.accompanist.pager.rememberPagerState
import kotlin.math.max
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.gallery2.GalleryCancellableProgressIndicator
import net.engawapg.lib.zoomable.rememberZoomState
import net.engawapg.lib.zoomable.zoomable
import app.layout.FontWeight2
import app.layout.getFontFamily

@Composable
private fun DownloadProgressIndicator(
    imageDownloadProgressFlow: StateFlow<List<Pair<String, Float>>>,
    imageInQueue: GalleryImageUiItem,
    modifier: Modifier,
    onItemClick: ((GalleryItem2) -> Unit)? = null
) {
    val imageDownloadPendingProgress by imageDownloadProgressFlow.collectAsState()
    // The lookup takes the first entry whose id matches. With no match, both parts are null, so
    // the null id fails the equality check below and no overlay is drawn.
    val (imageId, progress) = imageDownloadPendingProgress.find { it.first == imageInQueue.uiElementId } ?: (null to null)
    // The overlay stays up for every reported fraction except exactly 1f. A finished download must
    // report 1f, or be removed from the list, for the overlay to go away.
    if (imageId == imageInQueue.uiElementId && progress != 1f) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(2131034147).copy(alpha = 0.4f))
        ) {
            GalleryCancellableProgressIndicator(
                { progress ?: 0f },
                modifier,
                32.dp,
                2.dp,
                true,
                { onItemClick?.invoke(imageInQueue) }
            )
        }
    }
}

@OptIn(ExperimentalPagerApi::class)
fun PagerScope.isPageCentered(page: Int): Boolean {
    val pageOffset = calculateCurrentOffsetForPage(page)
    // Offsets are in whole pages, and both bounds are exclusive. Halfway through a swipe, the page
    // being left and the page arriving sit 0.5 pages from rest, so both count as centered. A page
    // stops counting only at a full page away.
    return pageOffset > -1.0f && pageOffset < 1.0f
}

@Composable
private fun BoxScope.FullScreenGalleryBottomMenu(
    actionButton: List<IconDefinition.ButtonItem>,
    imageInfo: GalleryImageUiItem,
    actionButtonContainerHeight: Dp,
    onBottomMenuItemClick: ((GalleryImageUiItem, DropdownMenuItem) -> Unit)?,
    onActionItemClick: (GalleryImageUiItem, IconDefinition) -> Unit
) {
    var isDropDownMenuVisible by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .height(112.dp)
            .gradientBackground(actionButtonContainerHeight, colorResource(2131034147), false)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom
    ) {
        // The sort is stable, so buttons with equal order keep the provider's sequence.
        actionButton.sortedBy { it.order }.forEach {
            val actionIcon = it.icon
            GlyphIcon(
                iconDefinition = actionIcon,
                modifier = Modifier.clickable {
                    // The caller is notified for every button, including Delete, before the local
                    // menu toggles.
                    onActionItemClick(imageInfo, it)
                    // The delete button opens the menu with its delete variations
                    if (it is IconDefinition.ButtonItem.Delete) {
                        // Each Delete click flips the menu, so a second click closes it.
                        isDropDownMenuVisible = !isDropDownMenuVisible
                    }
                },
                color =
                when (it) {
                    is IconDefinition.ButtonItem.Close -> {
                        colorResource(2131034139)
                    }

                    is IconDefinition.ButtonItem.Download -> {
                        colorResource(it.colorResId)
                    }

                    is IconDefinition.ButtonItem.Delete -> {
                        colorResource(2131034788)
                    }

                    else -> {
                        colorResource(2131034852)
                    }
                },
                size = 32.dp
            )
        }
    }
    // If several Delete buttons exist, the last one's variations fill the menu. The click handler
    // below picks the same button, so the index lines up with the shown item.
    val deleteButtonPresent = actionButton.filterIsInstance<IconDefinition.ButtonItem.Delete>().lastOrNull()
    val dropDownMenuItems = deleteButtonPresent?.deleteVariations ?: emptyList()
    unleashedDropdownMenu(
        expanded = isDropDownMenuVisible,
        dropDownMenuItems = dropDownMenuItems,
        onDismissRequest = { isDropDownMenuVisible = false },
        onMenuItemClick = { index ->
            actionButton.filterIsInstance<IconDefinition.ButtonItem.Delete>().lastOrNull()?.deleteVariations?.let {
                // The menu's index is used directly into the variations list. It must come from
                // the same list that was shown.
                onBottomMenuItemClick?.invoke(imageInfo, it[index])
            }
        }
    )
}


@Composable
private fun BoxScope.FullScreenGalleryTopMenu(
    actionIcon: List<IconDefinition.IconItem>,
    imageInfo: GalleryImageUiItem,
    onActionItemClick: (GalleryImageUiItem, IconDefinition) -> Unit,
    actionButtonContainerHeight: Dp,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.TopCenter)
            .height(112.dp)
            .gradientBackground(actionButtonContainerHeight, colorResource(2131034147), true)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Box(
            modifier = Modifier
                .height(32.dp)
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = imageInfo.name.capitalize(LocaleList.current),
                color = colorResource(2131034853),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        }
        // The sort is stable, so icons with equal order keep the provider's sequence.
        actionIcon.sortedBy { it.order }.forEach {
            GlyphIcon(
                iconDefinition = it.icon,
                modifier = Modifier
                    .clickable { onActionItemClick(imageInfo, it) }
                    .padding(start = 8.dp),
                color = colorResource(2131034852),
                size = 32.dp
            )
        }
    }
}

@OptIn(ExperimentalPagerApi::class)
@Composable
fun GalleryFullScreen(
    viewModel: GalleryModeViewModel,
    imageList: List<GalleryImageUiItem>,
    initialPage: Int,
    iconProvider: (GalleryImageUiItem) -> List<IconDefinition>,
    onIconClick: (GalleryImageUiItem, IconDefinition) -> Unit,
    onItemClick: ((GalleryItem2) -> Unit)? = null,
    imageDownloadProgressFlow: StateFlow<List<Pair<String, Float>>>,
    onBottomMenuItemClick: ((GalleryImageUiItem, DropdownMenuItem) -> Unit)? = null,
) {
    var actionIconsVisibility by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val pagerState = rememberPagerState()
    // This flag is cleared after the first jump, so the effect does not move the pager again while
    // this state is remembered.
    var shouldScrollToInitialPage by remember { mutableStateOf(true) }
    val configuration = LocalConfiguration.current
    val densityVal = LocalDensity.current
    // Screen size converted to pixels is the minimum content size given to the zoom state.
    val screenWidthPx = with(densityVal) { configuration.screenWidthDp.dp.toPx() }
    val screenHeightPx = with(densityVal) { configuration.screenHeightDp.dp.toPx() }

    LaunchedEffect(Unit) {
        scope.launch {
            // Jump to the requested page only once
            if (shouldScrollToInitialPage) {
                pagerState.scrollToPage(initialPage)
                shouldScrollToInitialPage = false
            }
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(colorResource(2131034147))
            .clickable { actionIconsVisibility = !actionIconsVisibility }
    ) {
        HorizontalPager(
            count = imageList.size,
            modifier = Modifier.fillMaxSize(),
            state = pagerState,
            itemSpacing = 10.dp
        ) { page ->
            var lowResVisible by remember { mutableStateOf(true) }
            Box(modifier = Modifier.align(Alignment.Center)) {
                // The placeholder stays up until a 1dp load of the same file succeeds. If the
                // full-size load below fails, the flag flips back and the placeholder returns.
                if (lowResVisible) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        Column(modifier = Modifier.align(Alignment.Center)) {
                            GlyphIcon(
                                iconDefinition = CameraIconGlyphs.ImageModeNotAvailable,
                                color = colorResource(2131034773),
                                size = 100.dp
                            )
                            Text(
                                text = stringResource(2131886430) + " " + imageList[page].name,
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                                color = colorResource(2131034773),
                                fontSize = 18.sp,
                                fontFamily = getFontFamily(FontWeight2.BOOK)
                            )
                        }
                    }
                    // Tiny load of the file; once it succeeds the placeholder makes way for the zoomable image
                    AsyncImage(
                        model = imageList[page].bestQualityFile,
                        contentDescription = "Image",
                        modifier = Modifier.size(1.dp),
                        onSuccess = {
                            lowResVisible = false
                        }
                    )
                } else {
                    // Each side is at least the screen size in pixels. For example, an 800 px wide
                    // image on a 1080 px wide screen gives a width of 1080. This is remembered
                    // without keys, so it is computed once per page slot.
                    val contentSize = remember {
                        Size(
                            max(screenWidthPx, imageList[page].width),
                            max(screenHeightPx, imageList[page].height)
                        )
                    }
                    val zoomState = rememberZoomState(maxScale = 20f, contentSize = contentSize)
                    // Wrapping this in derivedStateOf makes readers recompose only when the
                    // boolean flips, not on every frame of the scroll offset.
                    val isCentered by remember { derivedStateOf { isPageCentered(page) } }

                    // Reset the zoom once the page leaves the center
                    LaunchedEffect(isCentered) {
                        if (!isCentered) {
                            zoomState.reset()
                        }
                    }

                    val coroutineScope = rememberCoroutineScope()
                    val modifierVal = Modifier
                        .fillMaxSize()
                        .align(Alignment.Center)
                        .zoomable(zoomState)
                        .pointerInput(Unit) {
                            detectTapGestures(
                                onDoubleTap = { coroutineScope.launch { zoomState.reset() } },
                                onTap = { actionIconsVisibility = !actionIconsVisibility }
                            )
                        }
                    // The placeholder is used only when the file is null. A file that fails to
                    // load goes through onError instead.
                    AsyncImage(
                        model = imageList[page].bestQualityFile ?: painterResource(R.drawable.placeholder),
                        contentDescription = null,
                        modifier = modifierVal,
                        onError = {
                            lowResVisible = true
                        },
                        contentScale = ContentScale.Fit
                    )
                }
                // The spinner for queued items is drawn on its own, so it can appear together with
                // the progress overlay.
                if (imageList[page].isQueued) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(32.dp)
                            .align(Alignment.Center),
                        color = colorResource(2131034139),
                        strokeWidth = 2.dp
                    )
                }
                DownloadProgressIndicator(
                    imageDownloadProgressFlow = imageDownloadProgressFlow,
                    imageInQueue = imageList[page],
                    modifier = Modifier.align(Alignment.Center),
                    onItemClick = onItemClick
                )
            }
        }

        LaunchedEffect(pagerState) {
            // snapshotFlow emits when the current page changes, so the view model gets each newly
            // settled page, not every frame of a scroll.
            snapshotFlow { pagerState.currentPage }.collect { viewModel.setCurrentPage(it) }
        }

        // The bounds check keeps indexing safe if the list shrinks below the pager's current page.
        if (actionIconsVisibility && pagerState.currentPage < imageList.size) {
            val iconDefinitions = iconProvider(imageList[pagerState.currentPage])
            // One provider list is split by type: IconItems go to the top bar and ButtonItems to
            // the bottom bar. Any other kind of definition is not shown.
            val topMenuItems = iconDefinitions.filterIsInstance<IconDefinition.IconItem>()
            FullScreenGalleryTopMenu(
                actionIcon = topMenuItems,
                imageInfo = imageList[pagerState.currentPage],
                onActionItemClick = onIconClick,
                actionButtonContainerHeight = 112.dp
            )
            val bottomMenuItems = iconDefinitions.filterIsInstance<IconDefinition.ButtonItem>()
            FullScreenGalleryBottomMenu(
                actionButton = bottomMenuItems,
                imageInfo = imageList[pagerState.currentPage],
                actionButtonContainerHeight = 112.dp,
                onBottomMenuItemClick = onBottomMenuItemClick,
                onActionItemClick = { objId, icon -> onIconClick(objId, icon) }
            )
        }
    }
}
