package app.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/** Places below [ref], centered on it, down to the parent's bottom. */
internal class ClipLengthBelowConstraints(
    private val ref: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) = constrainAs.run {
        // Top and bottom are both linked, so this sits centered in the space between ref, after
        // the 8dp gap, and the parent bottom.
        top.linkTo(ref.bottom, margin = 8.dp)
        start.linkTo(ref.start)
        end.linkTo(ref.end)
        bottom.linkTo(parent.bottom)
    }
}
