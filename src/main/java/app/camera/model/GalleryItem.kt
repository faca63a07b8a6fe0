package app.camera.model

import app.camera3.TransferPayloadContainer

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

    companion object {
        const val TYPE_PHOTO = 0
    }
}
