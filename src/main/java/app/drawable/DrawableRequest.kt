package app.drawable

import m4.b_2
import t4.e_2
import t4.i_2
import t4.o_2

class DrawableRequest(
    private val target: DrawableTarget,
    private val source: i_2,
    val size: Int,
    val cacheable: Boolean
) : DrawableAction {

    override fun execute() {

        // The fifth argument is false only for an o_2 source whose d() returns true.
        val imageRequest = b_2(
            target.drawable,
            source.a(),
            source.b().J(),
            size,
            source !is o_2 || !source.d(),
            cacheable
        )

        when (source) {
            is o_2 -> target.b(imageRequest)
            is e_2 -> target.d(imageRequest)
        }
    }
}
