package app.ui.compose

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

/** Fills the parent, keeping 16dp free below for the counters. */
internal object ClockConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) = constrainAs.run {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        // The 16dp bottom margin leaves room between the clock and the parent bottom for the
        // labels placed under it.
        bottom.linkTo(parent.bottom, margin = 16.dp)
    }
}
