package app.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/** Centers horizontally on the start edge of [ref], aligned to its bottom. */
internal class ClipLengthConstraints(
    private val ref: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) = constrainAs.run {
        // Both horizontal links go to ref's start, so this is centered on that edge and overhangs
        // it by half its width.
        start.linkTo(ref.start)
        end.linkTo(ref.start)
        bottom.linkTo(ref.bottom)
    }
}
