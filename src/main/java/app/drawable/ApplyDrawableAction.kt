/*
 * Turns a finished Coil ImageResult into a direct call on a DrawableTarget, with no transition: a
 * success's drawable goes to onSuccess and an error's drawable goes to onError. Factory builds one
 * such action per target and result.
 */
package app.drawable

import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult

class ApplyDrawableAction(
    private val target: DrawableTarget,
    private val source: ImageResult
) : DrawableAction {

    override fun execute() {
        // Sources other than SuccessResult and ErrorResult are ignored, so nothing is applied to
        // the target.
        when (source) {
            is SuccessResult -> target.onSuccess(source.drawable)
            is ErrorResult -> target.onError(source.drawable)
        }
    }

    class Factory : DrawableAction.Factory {

        override fun create(target: DrawableTarget, source: ImageResult): DrawableAction {
            return ApplyDrawableAction(target, source)
        }

        /**
         * Factory holds no state, so every instance equals every other.
         */
        override fun equals(other: Any?) = other is Factory

        override fun hashCode() = this::class.java.hashCode()
    }
}
