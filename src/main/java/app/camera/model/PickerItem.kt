package app.camera.model

/**
 * Entries of the gallery's download menu. A quality entry stands for one image size (codedValue
 * 2 medium, 3 large, 4 full size, 5 original; coded values such as 34 keep their low four bits):
 * its glyph is the image-mode glyph once that size is downloaded, the download glyph before.
 * An action entry asks to download the image at its size.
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

        /** [title] is the menu text; [icon] is the menu row (coded value = the size to download). */
        sealed class Action(val title: String, val codedValue: Int, val glyph: CameraIconGlyphs) : Download() {
            val icon: DropdownMenuItem
                get() = DropdownMenuItem(codedValue, null, title, glyph, true)

            /** Download at full size (4). */
            class DownloadFroyo(title: String) : Action(title, 4, CameraIconGlyphs.Symbol20xDownloadAndroidF)

            /** Download large (3). */
            class DownloadLollipop(title: String) : Action(title, 3, CameraIconGlyphs.Symbol20xDownloadAndroidL)

            /** Download the original (5). */
            class DownloadOreo(title: String) : Action(title, 5, CameraIconGlyphs.Symbol20xDownloadAndroidO)
        }
    }
}
