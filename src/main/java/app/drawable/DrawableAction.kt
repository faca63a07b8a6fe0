package app.drawable

import coil.request.ImageResult

/**
 * Puts a request's result into its target: at once (ApplyDrawableAction) or as a crossfade from
 * the target's current drawable (DrawableRequest).
 */
interface DrawableAction {

    fun execute()

    interface Factory {
        fun create(target: DrawableTarget, source: ImageResult): DrawableAction
    }
}
