package app.camera.model

/**
 * Entries of the gallery's download menu. A quality entry stands for one image size (codedValue
 * 2 medium, 3 large, 4 full size, 5 original; coded values such as 34 keep their low four bits):
 * its glyph is the image-mode glyph once that size is downloaded, the download glyph before.
 * An action entry deletes the image.
 */
sealed class PickerItem {
    sealed class Download : PickerItem() {
        sealed class Quality(
            val isDownloaded: Boolean,
            val codedValue: Int,
            val color: Int,
            downloadedGlyph: CameraIconGlyphs,
            downloadGlyph: CameraIconGlyphs,
        ) : Download() {
            val glyph: CameraIconGlyphs = if (isDownloaded) downloadedGlyph else downloadGlyph

            class Medium(isDownloaded: Boolean, codedValue: Int, color: Int) : Quality(
                isDownloaded, codedValue, color, CameraIconGlyphs.ImageModeMedium, CameraIconGlyphs.Symbol20xDownloadAndroidM)

            class Large(isDownloaded: Boolean, codedValue: Int, color: Int) : Quality(
                isDownloaded, codedValue, color, CameraIconGlyphs.ImageModeLarge, CameraIconGlyphs.Symbol20xDownloadAndroidL)

            class FullSize(isDownloaded: Boolean, codedValue: Int, color: Int) : Quality(
                isDownloaded, codedValue, color, CameraIconGlyphs.ImageModeFullSize, CameraIconGlyphs.Symbol20xDownloadAndroidF)

            class Original(isDownloaded: Boolean, codedValue: Int, color: Int) : Quality(
                isDownloaded, codedValue, color, CameraIconGlyphs.ImageModeOriginal, CameraIconGlyphs.Symbol20xDownloadAndroidO)
        }

        /**
         * The menu's delete entries, the options of [ActionItem.ButtonItem.DeleteItem]: [icon] is
         * the row (97 in the app, 98 on the camera, 99 on the camera and then in the app).
         */
        sealed class Action(val icon: DropdownMenuItem) : Download() {
            class DownloadFroyo(title: String) : Action(ActionItem.ButtonItem.DeleteItem.DeleteOptionOne(title).option)

            class DownloadLollipop(title: String) : Action(ActionItem.ButtonItem.DeleteItem.DeleteOptionTwo(title).option)

            class DownloadOreo(title: String) : Action(ActionItem.ButtonItem.DeleteItem.DeleteOptionThree(title).option)
        }
    }
}
