package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.camera.model.ActionItem
import app.camera.model.CameraIconGlyphs
import app.camera.model.CameraInfoHolder
import app.camera.model.DropdownMenuItem
import app.camera.model.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.camera.settings.ShootMode
import app.camera3.AppStateContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.gallery.GalleryModeManager
import app.gallery.ManagerRegistry
import app.gallery.MessageDialog
import app.gallery.NotificationManager2
import app.layout.GridLayoutHelper
import app.settings2.ResourceKey
import app.settings2.UserError
import app.unleashed.Unleashed
import java.io.File
import kotlinx.coroutines.flow.StateFlow

// The gallery screen calls its collaborators under the names below; each maps onto the member
// that does the work.

// ─── GalleryModeManager ───────────────────

internal suspend fun GalleryModeManager.getStoredCameraNames(): List<String> = getAllCameras()

/** The default download size stored for the camera. */
internal fun GalleryModeManager.getCameraModelQuality(camera: String): Int = getDefaultDownloadSize(camera)

/** The size glyph for a quality, in its downloaded or not-downloaded form. */
internal fun GalleryModeManager.toImageQualityEnum(quality: Int, isDownloaded: Boolean): CameraIconGlyphs =
    getQualityPickerItem(quality, isDownloaded)?.glyph ?: CameraIconGlyphs.Symbol20NoBGCheckMark

internal suspend fun GalleryModeManager.generateDropdownItemsFor(images: GalleryItem2, isConnected: Boolean): List<DropdownMenuItem> =
    generateDropdownItemsFor(images, showQualities = isConnected)

/** The gallery's name for a camera (its transfer destination), or null while it is unknown. */
internal suspend fun GalleryModeManager.getTransferDestination(unleashed: Unleashed): String? = getCameraName(unleashed)

internal suspend fun GalleryModeManager.getUpToDateGalleryUiItems(unleashed: Unleashed, camera: String) =
    getUpToDateGalleryGalleryUiItems(unleashed, camera)

/** Requests the camera's default download size of the item. */
internal suspend fun GalleryModeManager.download(item: GalleryImageUiItem, unleashed: Unleashed) =
    requestDefaultDownloadSizeForItem(item, unleashed)

/**
 * The full-screen download button of one size: medium, large, full and original sizes each have
 * their icon; the coded value travels in downloadedCount, which the click requests. Other sizes
 * have no button.
 */
internal fun GalleryModeManager.createQualityOption(value: Int, isDownloaded: Boolean, iconId: Int): ActionItem? =
    when (value and 0xF) {
        2 -> ActionItem.ButtonItem.DownloadItem.DownloadMarshmallow(isDownloaded, value, value)
        3 -> ActionItem.ButtonItem.DownloadItem.DownloadLollipop(isDownloaded, value, value)
        4 -> ActionItem.ButtonItem.DownloadItem.DownloadFroyo(isDownloaded, value, value)
        5 -> ActionItem.ButtonItem.DownloadItem.DownloadOreo(isDownloaded, value, value)
        else -> null
    }

// ─── Grid layout ───────────────────

internal fun GridLayoutHelper.buildRows(items: List<GalleryItem2>) = groupIntoRows(items)

internal fun GridLayoutHelper.buildGrid(items: List<GalleryItem2>) = groupIntoRows(items)

internal fun GridLayoutHelper.map(items: List<GalleryItem2>) = groupIntoRows(items)

internal fun GridLayoutHelper.buildCameraRows(camera: String, items: List<GalleryItem2>, rows: Int) =
    groupForCamera(camera, items, rows)

internal fun GridLayoutHelper.buildPreviewGrid(camera: String, items: List<GalleryItem2>, rows: Int) =
    groupForCamera(camera, items, rows)

internal fun GridLayoutHelper.groupForCamera(cameraId: String, items: List<GalleryItem2>, maxCount: Int) =
    groupForCamera(cameraId, items, maxCount)

// ─── Messages and dialogs ───────────────────

internal fun NotificationManager2.observeItems() = itemsFlow

internal fun NotificationManager2.showUserError(camera: Unleashed?, item: String, error: UserError, safeIntervalMs: Long) =
    showUserError(camera, item, error, safeIntervalMs)

internal fun NotificationManager2.showUserError(
    unleashed: Unleashed?,
    originUuid: String,
    userError: UserError,
    buttonText: String?,
    onDisplayAction: (() -> Unit)?
) = showUserError(unleashed, originUuid, userError, null, buttonText, onDisplayAction)

internal fun NotificationManager2.showUserError(
    unleashed: Unleashed?,
    origin: String,
    userError: UserError,
    clearAfterMilliseconds: Long?
) = showUserError(unleashed, origin, userError, clearAfterMilliseconds)

internal fun ManagerRegistry.getDialogManager(): MessageDialog = dialogManager

internal fun MessageDialog.getDialogBuilder(): MessageDialog = this

internal fun MessageDialog.createBuilder(title: String): AlertDialog.Builder = createBuilder().setTitle(title)

internal fun MessageDialog.newBuilder(): AlertDialog.Builder = createBuilder()

/** Title. */
internal fun AlertDialog.Builder.g(title: String): AlertDialog.Builder = setTitle(title)

/** Positive button. */
internal fun AlertDialog.Builder.l(textId: Int, listener: (DialogInterface, Int) -> Unit): AlertDialog.Builder =
    setPositiveButton(textId, listener)

/** Negative button. */
internal fun AlertDialog.Builder.h(textId: Int, listener: (DialogInterface, Int) -> Unit): AlertDialog.Builder =
    setNegativeButton(textId, listener)

/** Show. */
internal fun AlertDialog.Builder.p(): AlertDialog = show()

internal fun ResourceProvider.getFormattedString(resId: Int, vararg args: Any): String = getString(resId, *args)

internal fun <T> SingleEventLiveData<T>.post(value: T) = postValue(value)

// ─── Devices and containers ───────────────────

internal val UnleashedManager.enabledUnleasheds: List<Unleashed>
    get() = getEnabledUnleasheds()

internal val Unleashed.isConnected: Boolean
    get() = isConnected()

internal val Unleashed.state
    get() = getState()

internal suspend fun Unleashed.loadCameraMakeAndModel(): Pair<CameraManufacturerContainer?, CameraModelContainer?> =
    CameraMakeAndModelLoader(this).load()

internal fun CameraSettingContainer.getCurrentValue() = currentValue

internal fun CameraSettingContainer.getAllowedValues() = allowedValues

internal fun ShootMode.getCode(): Int = code

internal fun AppStateContainer.Companion.getKey(): ResourceKey = appStateType

internal fun AppStateContainer.getAppState(): Int = appState

internal fun CameraInfoHolder.getUnleashed(): Unleashed? = unleashed

// ─── Gallery items ───────────────────

internal fun GalleryItem2.getCameraId(): String = camera

internal fun GalleryItem2.getUiElementId(): String = uiElementId

internal fun GalleryImageUiItem.isInSdCard(): Boolean = isInSdCard

internal fun GalleryImageUiItem.getBestQualityFile(): File? = bestQualityFile

/** Some size of the image is on the phone. */
internal val GalleryImageUiItem.isDownloaded: Boolean
    get() = downloadedSizes.isNotEmpty()

/** The image is still on the camera's card, so a size can be requested. */
internal val GalleryImageUiItem.isDownloadable: Boolean
    get() = isInSdCard

internal fun ActionItem.ButtonItem.DownloadItem.getDownloadedCount(): Int = downloadedCount
