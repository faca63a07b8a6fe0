package app.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlin.String as CameraId

import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode.GalleryModeViewModel

import helper.GalleryModeScalingFactorHelper

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

import app.camera.model.CameraInfoHolder
import app.camera.model.DropdownMenuItem as GalleryDropdownAction
import app.camera.model.GalleryImageUiItem as GalleryDropdownTarget
import app.camera.model.DropdownMenuUiDataHolder as HighlightState
import app.camera.model.GalleryItem2 as Image
import app.camera.model.MessageListItem as MessageData
import app.camera.model.MessageListItem
import app.camera.model.CameraIconGlyphs as Symbol
import app.ui.compose.UnleashedIcon as GlyphIcon
import app.ui.compose.UnleashedIcon as SymbolIcon
import app.ui.compose.drawGradientBehind as gradientBackground
import app.ui.compose.UnleashedDropdownMenu as unleashedDropdownMenu

import utils.dpToPx

@Composable
fun MultipleGalleryGrid(
    viewModel: GalleryModeViewModel,
    items: Map<String, List<List<Pair<Image, Float>>>>,
    cameraInfo: List<CameraInfoHolder>,
    onFullScreenRequested: ((Image) -> Unit)? = null,
    onImageLongTapped: ((Image) -> Unit)? = null,
    onDropdownActionSelected: ((GalleryDropdownTarget, GalleryDropdownAction) -> Unit)? = null,
    imageDownloadProgressProvider: StateFlow<List<Pair<String, Float>>>,
    galleryModeScalingFactorHelper: GalleryModeScalingFactorHelper,
    onGallerySettingsRequested: (List<String>) -> Unit,
    messageListFLow: Flow<List<MessageListItem>>,
    onMessageAction: ((CameraId, MessageData) -> Unit)? = null,
    onCloseClicked: (() -> Unit)? = null,
    dropdownItemsProvider: (Image) -> List<GalleryDropdownAction>,
    onHamburgerButtonClick: () -> Unit,
) {
    // Here the hamburger menu is always on and onDropdownMeasured is null, so the camera icon
    // stays hidden and a time selection reports nothing.
    GalleryGrid(
        viewModel = viewModel,
        items = items,
        cameraInfo = cameraInfo,
        onFullScreenRequested = onFullScreenRequested,
        onImageLongTapped = onImageLongTapped,
        onDropdownActionSelected = onDropdownActionSelected,
        imageDownloadProgressProvider = imageDownloadProgressProvider,
        galleryModeScalingFactorHelper = galleryModeScalingFactorHelper,
        showHamburgerMenu = true,
        onGallerySettingsRequested = onGallerySettingsRequested,
        onDropdownMeasured = null,
        messageListFLow = messageListFLow,
        onMessageAction = onMessageAction,
        onCloseClicked = onCloseClicked,
        dropdownItemsProvider = dropdownItemsProvider,
        onHamburgerButtonClick = onHamburgerButtonClick,
        showBack = false,
        onBackButtonClick = {}
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GalleryGrid(
    viewModel: GalleryModeViewModel,
    items: Map<String, List<List<Pair<Image, Float>>>>,
    cameraInfo: List<CameraInfoHolder>,
    onFullScreenRequested: ((Image) -> Unit)? = null,
    onImageLongTapped: ((Image) -> Unit)? = null,
    onDropdownActionSelected: ((GalleryDropdownTarget, GalleryDropdownAction) -> Unit)? = null,
    imageDownloadProgressProvider: StateFlow<List<Pair<String, Float>>>,
    galleryModeScalingFactorHelper: GalleryModeScalingFactorHelper,
    showHamburgerMenu: Boolean,
    onGallerySettingsRequested: (List<String>) -> Unit,
    onDropdownMeasured: ((Pair<String, Int>) -> Unit)?,
    messageListFLow: Flow<List<MessageListItem>>,
    onMessageAction: ((CameraId, MessageData) -> Unit)? = null,
    onCloseClicked: (() -> Unit)? = null,
    dropdownItemsProvider: (Image) -> List<GalleryDropdownAction>,
    onHamburgerButtonClick: () -> Unit,
    showBack: Boolean,
    onBackButtonClick: () -> Unit,
) {
    // densityScale is pixels per dp. At density 2.75, a 392dp wide screen gives
    // screenWidthDpScaling = 1078px.
    val densityScale: Float = LocalContext.current.dpToPx(1f)
    val screenWidthDpScaling: Float = LocalConfiguration.current.screenWidthDp * densityScale

    var dropdownHighlight by remember { mutableStateOf(HighlightState(false)) }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // The header's camera list follows the map's iteration order; the time dropdown
            // reports for its last entry.
            val keys = items.keys.toList()
            GalleryHeader(
                viewModel = viewModel,
                cameraInfo = cameraInfo,
                cameras = keys,
                showHamburgerMenu = showHamburgerMenu,
                onGallerySettingsRequested = onGallerySettingsRequested,
                onDropdownMeasured = onDropdownMeasured,
            )
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                state = persistedLazyScrollState(viewModel, items.values.firstOrNull()?.size),
                contentPadding = PaddingValues(
                    start = ContentPadding,
                    end = ContentPadding,
                    bottom = ContentPadding
                ),
                verticalArrangement = Arrangement.spacedBy(ItemSpacing)
            ) {
                // A sticky header is added for every source, even one whose rows are hidden. If no
                // camera info matches the name, the header has no content.
                items.entries.forEachIndexed { index, (sourceName, data) ->
                    stickyHeader {
                        val currentCameraInfo = cameraInfo.firstOrNull { it.cameraName() == sourceName }
                        currentCameraInfo?.let {
                            CameraStickyHeader(
                                index = index,
                                cameraInfoHolder = it,
                                isSyncing = it.show(),
                                messageListFLow = messageListFLow,
                                onMessageAction = onMessageAction,
                                onClose = onCloseClicked
                            )
                        }
                    }
                    // Rows are added only when matching camera info exists and show() is true.
                    if (cameraInfo.firstOrNull { it.cameraName() == sourceName }?.show() == true) {
                        items(data) { items ->
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(ItemSpacing),
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier
                                    .fillMaxWidth()
                            ) {
                                // The scaling factor is in pixels. Each image is that many pixels
                                // high and item.second times as wide. With second = 1.5, factor =
                                // 275px and density 2.75, the image is 150dp × 100dp.
                                val maxScalingFactor = galleryModeScalingFactorHelper.getScalingFactor(
                                    items,
                                    screenWidthDpScaling.toInt()
                                )
                                items.forEach { item ->
                                    ImageHolderView(
                                        image = item.first,
                                        imageModifier = Modifier
                                            .width((item.second * maxScalingFactor / densityScale).dp)
                                            .height((maxScalingFactor / densityScale).dp),
                                        imageDownloadProgressProvider = imageDownloadProgressProvider,
                                        onFullScreenRequested = onFullScreenRequested,
                                        onLongTapped = onImageLongTapped,
                                        dropdownItemsProvider = dropdownItemsProvider,
                                        onDropdownActionSelected = onDropdownActionSelected,
                                        onDropdownHighlightChanged = { dropdownHighlight = it }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // The highlight's position and size are asserted non-null whenever isVisible is true; a
        // visible state without both throws here.
        if (dropdownHighlight.isVisible) {
            dropdownHighlightMask(dropdownHighlight.position!!, dropdownHighlight.size!!)
        }
        // Drawn after the grid and the mask, so the button sits above both in this Box.
        if (showBack) {
            HeaderIconButton(true, Symbol.Symbol20xChevronLeft, onBackButtonClick)
        } else {
            HeaderIconButton(true, Symbol.Symbol20xBurgerMenu, onHamburgerButtonClick)
        }
    }
}

@Composable
fun GalleryHeader(
    viewModel: GalleryModeViewModel,
    cameraInfo: List<CameraInfoHolder>,
    cameras: List<String>,
    showHamburgerMenu: Boolean,
    onGallerySettingsRequested: (List<String>) -> Unit,
    onDropdownMeasured: ((Pair<String, Int>) -> Unit)?,
) {
    var showCameraSelectSpinner by remember { mutableStateOf(false) }
    // Keyed on the derived flag, so the state is rebuilt whenever any camera's syncing status
    // flips.
    val isSyncing by remember(cameraInfo.any { it.isSyncing() }) {
        mutableStateOf(cameraInfo.any { it.isSyncing() })
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        ImpalaText(
            textRes = viewModel.selectedCamera,
            modifier = Modifier.align(Alignment.Center)
        )

        Row(
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            // The camera icon opens the time dropdown and appears only when the hamburger menu is
            // not shown.
            AnimatedVisibility(
                visible = !showHamburgerMenu,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                SymbolIcon(
                    symbol = viewModel.getCameraIcon(cameraInfo.first().cameraType()),
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .clickable {
                            showCameraSelectSpinner = true
                        },
                    color = colorResource(id = R.color.link_primary_enabled),
                    size = 32.dp
                )
            }

            Box(
                modifier = Modifier
                    .padding(end = 8.dp)
            ) {
                // The gear and the sync icon swap on isSyncing. Both open gallery settings for all
                // cameras.
                AnimatedVisibility(
                    visible = !isSyncing,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    SymbolIcon(
                        symbol = Symbol.Symbol22xGear,
                        modifier = Modifier
                            .clickable {
                                onGallerySettingsRequested(cameras)
                            },
                        color = colorResource(id = R.color.link_primary_enabled),
                        size = 32.dp
                    )
                }

                AnimatedVisibility(
                    visible = isSyncing,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    AnimatingSyncIcon(
                        isSyncing = isSyncing,
                        onSyncClicked = { onGallerySettingsRequested(cameras) }
                    )
                }
            }

            ImpalaDropdown(
                expanded = showCameraSelectSpinner,
                items = cameraInfo.first().timeOptions(),
                options = stringResource(id = R.string.select_time_interval),
                selectedOptionIndex = { index ->
                    val camera = cameras.last()
                    onDropdownMeasured?.invoke(
                        camera to cameraInfo.first().timeOptions()[index].seconds
                    )
                },
                onDismissRequest = {
                    showCameraSelectSpinner = false
                }
            )
        }
    }
}

@Composable
fun AnimatingSyncIcon(
    isSyncing: Boolean,
    onSyncClicked: () -> Unit
) {
    val rotation by animateRotationAsState(360f, 0f, enabled = isSyncing)

    val syncIconModifier = Modifier.graphicsLayer {
        rotationZ = rotation
    }

    SymbolIcon(
        symbol = Symbol.Symbol20Sync,
        modifier = syncIconModifier
            .clickable {
                onSyncClicked.invoke()
            },
        color = colorResource(id = R.color.link_primary_enabled),
        size = 32.dp
    )
}

@Composable
fun CameraStickyHeader(
    index: Int,
    cameraInfoHolder: CameraInfoHolder,
    isSyncing: Boolean,
    messageListFLow: Flow<List<MessageListItem>>,
    onMessageAction: ((CameraId, MessageData) -> Unit)? = null,
    onClose: (() -> Unit)? = null
) {

    // Until the flow emits, the list is empty and the message area stays hidden.
    val messageListItemList by messageListFLow.collectAsState(initial = emptyList())

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.surface_background_secondary))
            .padding(top = if (index == 0) 0.dp else 8.dp)
    ) {
        CameraNameHeader(
            { cameraInfoHolder.status() },
            { cameraInfoHolder.displayName() }
        )
        // The offline banner appears whenever isSyncing is false, which callers pass as the
        // camera's show() flag.
        AnimatedVisibility(
            visible = !isSyncing
        ) {
            BannerBar(
                bannerText = stringResource(id = R.string.offline_error),
                showIcon = true,
                showClose = false,
                icon = null,
                onClicked = {},
                onCloseClicked = onClose
            )
        }
        // Show all messages
        AnimatedVisibility(
            visible = isSyncing && messageListItemList
                .find {
                    cameraInfoHolder.cameraId() == it.cameraId()
                }
                ?.messages()
                ?.isNotEmpty() == true
        ) {
            MessageListView(
                cameraInfoHolder.cameraId(),
                messageListFLow,
                Modifier
                    .padding(top = 8.dp),
                false,
                3,
                onMessageAction
            )
        }
    }
}

@Composable
fun BoxScope.dropdownHighlightMask(
    position: Offset,
    highlightSize: Size
) {
    val maskColor = colorResource(id = R.color.dropdown_highlight_mask)
    Canvas(
        modifier = Modifier.matchParentSize()
    ) {
        // Dim everything except the highlighted area
        val path = Path()
        val cornerRadius = 4.dp.toPx()
        val rectangleSize = Size(highlightSize.width, highlightSize.height)
        // Only the top corners are rounded, so the cut-out meets whatever is directly below the
        // highlighted item with square corners.
        path.addRoundRect(
            RoundRect(
                Rect(Offset(position.x, position.y), rectangleSize),
                topLeft = CornerRadius(cornerRadius, cornerRadius),
                topRight = CornerRadius(cornerRadius, cornerRadius)
            )
        )
        // Difference clipping paints the mask everywhere except the cut-out.
        clipPath(path, ClipOp.Difference) {
            // With no size given, the rectangle fills the whole canvas.
            drawRoundRect(color = maskColor, alpha = 0.7f)
        }
    }
}

@Composable
fun persistedLazyScrollState(
    viewModel: GalleryModeViewModel,
    itemCount: Int?
): LazyListState {
    // Both stored values are nullable; a missing index or offset starts at item 0 with no offset.
    val scrollState = rememberLazyListState(
        viewModel.scrollPosition.index ?: 0,
        viewModel.scrollPosition.offset ?: 0
    )
    // The null key means this effect is set up once; onDispose stores the scroll position when the
    // grid leaves composition, so a later grid can restore it through rememberLazyListState.
    DisposableEffect(null) {
        onDispose {
            viewModel.scrollPosition.index = scrollState.firstVisibleItemIndex
            viewModel.scrollPosition.offset = scrollState.firstVisibleItemScrollOffset
        }
    }
    // Keyed on the row count of the first group, so the jump runs again whenever that count
    // changes, but only while no position has been stored yet.
    LaunchedEffect(itemCount) {
        // Without a stored position, start at the last row of the first group
        if (viewModel.scrollPosition.index == null && itemCount != null && itemCount > 0) {
            scrollState.scrollToItem(itemCount - 1)
        }
    }
    return scrollState
}

private val ContentPadding = 16.dp
private val ItemSpacing = 4.dp
