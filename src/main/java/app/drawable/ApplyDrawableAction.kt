package app.drawable

import t4.e_2
import t4.i_2
import t4.o_2

class ApplyDrawableAction(
    private val target: DrawableTarget,
    private val source: i_2
) : DrawableAction {

    override fun execute() {
        // Sources other than o_2 and e_2 are ignored, so nothing is applied to the target.
        when (source) {
            is o_2 -> target.b(source.a())
            is e_2 -> target.d(source.a())
        }
    }

    class Factory : DrawableAction.Factory {

        override fun create(target: DrawableTarget, source: i_2): DrawableAction {
            return ApplyDrawableAction(target, source)
        }

        /**
         * Factories hold no state, so any two instances compare equal and share one hash.
         */
        override fun equals(other: Any?) = other is Factory

        override fun hashCode() = this::class.java.hashCode()
    }
}
