package app.camera.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.camera3.TransferPayloadContainer
import com.jallalio.unleashed.R

/**
 * One entry of the thumbnail strip and the full-screen pager: a received photo. getType tells the
 * adapters which view an entry needs.
 */
abstract class GalleryItem {
    abstract fun getType(): Int

    /** A photo received from the camera; payload is replaced in place when a newer transfer arrives. */
    class PhotoItem(var payload: TransferPayloadContainer) : GalleryItem() {
        override fun getType(): Int = TYPE_PHOTO
    }

    /**
     * The thumbnail-mode entry that ends the photo carousel: the modes the camera allows (their
     * codes and names), the selected code and whether the camera lets the app change it. The photo
     * screen updates this one instance in place when the image mode changes.
     */
    class SettingItem : GalleryItem() {
        private var thumbnailIndexes = IntArray(0)
        private var thumbs = emptyArray<String>()
        private var selectedIndex = 0
        private var enabled = false

        override fun getType(): Int = TYPE_SETTING

        fun setThumbnailIndexes(indexes: IntArray) {
            thumbnailIndexes = indexes
        }

        /** The mode names, in the order of the codes given to setThumbnailIndexes. */
        fun setThumbs(names: Array<String>) {
            thumbs = names
        }

        /** The selected mode's code; 0 when the camera is not in thumbnail mode. */
        fun setSelectedIndex(index: Int) {
            selectedIndex = index
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        fun isEnabled(): Boolean = enabled

        @StringRes
        fun getTitle(): Int = R.string.thumbnail_mode_title

        /** The selected mode's name, or an empty text when no listed mode is selected. */
        fun getValue(): String = thumbs.getOrNull(thumbnailIndexes.indexOf(selectedIndex)) ?: ""

        /** Locked while the camera refuses the setting, otherwise list or selection as on the gallery button. */
        @DrawableRes
        fun getIconRes(): Int = when {
            !enabled -> R.drawable.setting_lock
            selectedIndex != 0 && selectedIndex != 0xFF -> R.drawable.setting_select
            else -> R.drawable.setting_list
        }
    }

    companion object {
        const val TYPE_PHOTO = 0
        const val TYPE_SETTING = 1
        /** The setting entry's type under its short name. */
        const val SETTING = TYPE_SETTING
    }
}
