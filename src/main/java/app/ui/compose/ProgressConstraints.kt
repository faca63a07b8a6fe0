package app.ui.compose

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/** Centers horizontally on the end edge of [ref], aligned to its bottom. */
internal class ProgressConstraints(
    private val ref: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) = constrainAs.run {
        // Start and end both link to ref's end, so this is centered on that edge and overhangs ref
        // by half its width.
        start.linkTo(ref.end)
        end.linkTo(ref.end)
        bottom.linkTo(ref.bottom)
    }
}
