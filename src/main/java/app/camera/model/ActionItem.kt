/*
 * A sealed hierarchy of action-bar items, each carrying an optional glyph and an integer kind.
 * Icon items and button items number their kinds separately, so 1 and 2 each appear in both
 * branches, and a kind is only meaningful together with its branch. Delete and download buttons
 * take extra data: the caller supplies the delete options, and each download variant picks one of
 * two glyphs from a downloaded flag and also holds progress counts.
 */
package app.camera.model

import com.jallalio.unleashed.R

/**
 * The icon is nullable here and in IconItem, yet every concrete item below passes a non-null
 * glyph.
 */
sealed class ActionItem(
    val icon: CameraIconGlyphs?,
    val kind: Int
) {

    /**
     * SdnaItem is a singleton with a fixed glyph, while SymbolItem takes any glyph and always gets
     * kind 2.
     */
    sealed class IconItem(icon: CameraIconGlyphs?, kind: Int) : ActionItem(icon, kind) {

        class SymbolItem(icon: CameraIconGlyphs) : IconItem(icon, 2)
        object SdnaItem : IconItem(CameraIconGlyphs.Symbol20xSDNA, 1)
    }

    sealed class ButtonItem(icon: CameraIconGlyphs, kind: Int) : ActionItem(icon, kind) {

        object CloseItem : ButtonItem(CameraIconGlyphs.Symbol22xX, 0)
        /**
         * The item holds whatever option list it is given. The nested option classes each build
         * one menu entry with the trash glyph.
         */
        class DeleteItem(val deleteOptions: List<DropdownMenuItem>) :
            ButtonItem(CameraIconGlyphs.Symbol20xTrash, 1) {

            /**
             * Option one passes no colour resource, unlike options two and three.
             */
            class DeleteOptionOne(title: String) {
                val option = DropdownMenuItem(
                    97, null, title,
                    CameraIconGlyphs.Symbol20xTrash, true
                )

                companion object
            }

            class DeleteOptionTwo(title: String) {
                /**
                 * Options two and three differ only in their first argument, 98 versus 99.
                 */
                val option = DropdownMenuItem(
                    98, null, title,
                    CameraIconGlyphs.Symbol20xTrash, true, R.color.drag_red
                )

                companion object
            }

            class DeleteOptionThree(title: String) {
                val option = DropdownMenuItem(
                    99, null, title,
                    CameraIconGlyphs.Symbol20xTrash, true, R.color.drag_red
                )

                companion object
            }
        }

        /**
         * Both counts are stored unchecked, so nothing here keeps downloadedCount at or below
         * totalCount, or either count non-negative.
         */
        sealed class DownloadItem(
            icon: CameraIconGlyphs,
            kind: Int,
            val downloadedCount: Int,
            val totalCount: Int
        ) :
            ButtonItem(icon, kind) {

            /**
             * For example, DownloadMarshmallow(true, 3, 5) gets Symbol20xDownloadedM, kind 2 and
             * counts 3 of 5; passing false selects Symbol20xDownloadAndroidM instead.
             */
            class DownloadMarshmallow(
                downloaded: Boolean,
                downloadedCount: Int,
                totalCount: Int
            ) : DownloadItem(
                if (downloaded) CameraIconGlyphs.Symbol20xDownloadedM else CameraIconGlyphs.Symbol20xDownloadAndroidM,
                2,
                downloadedCount,
                totalCount
            )

            class DownloadLollipop(
                downloaded: Boolean,
                downloadedCount: Int,
                totalCount: Int
            ) : DownloadItem(
                if (downloaded) CameraIconGlyphs.Symbol20xDownloadedL else CameraIconGlyphs.Symbol20xDownloadAndroidL,
                3,
                downloadedCount,
                totalCount
            )

            class DownloadFroyo(
                downloaded: Boolean,
                downloadedCount: Int,
                totalCount: Int
            ) : DownloadItem(
                if (downloaded) CameraIconGlyphs.Symbol20xDownloadedF else CameraIconGlyphs.Symbol20xDownloadAndroidF,
                4,
                downloadedCount,
                totalCount
            )

            class DownloadOreo(downloaded: Boolean, downloadedCount: Int, totalCount: Int) :
                DownloadItem(
                    if (downloaded) CameraIconGlyphs.Symbol20xDownloadedO else CameraIconGlyphs.Symbol20xDownloadAndroidO,
                    5,
                    downloadedCount,
                    totalCount
                )
        }

        /**
         * Share takes kind 6, after the download kinds 2 to 5.
         */
        object ShareItem : ButtonItem(CameraIconGlyphs.Symbol20xShareAndroid, 6)
    }
}
