/*
 * Builds a CrossfadeDrawable from the target's current drawable and the result's drawable, then
 * hands it to the target's onSuccess or onError, depending on the result type. Size and cacheable
 * are passed to the crossfade unchanged.
 */
package app.drawable

import coil.drawable.CrossfadeDrawable
import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult

class DrawableRequest(
    private val target: DrawableTarget,
    private val source: ImageResult,
    val size: Int,
    val cacheable: Boolean
) : DrawableAction {

    override fun execute() {

        // The fifth argument is false only for a SuccessResult whose placeholder was cached.
        val imageRequest = CrossfadeDrawable(
            target.drawable,
            source.drawable,
            source.request.scale,
            size,
            source !is SuccessResult || !source.isPlaceholderCached,
            cacheable
        )

        // Results of any other type still build the crossfade, but nothing is applied.
        when (source) {
            is SuccessResult -> target.onSuccess(imageRequest)
            is ErrorResult -> target.onError(imageRequest)
        }
    }
}
