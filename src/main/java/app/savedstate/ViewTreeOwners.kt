package app.savedstate

import android.view.View
import androidx.savedstate.R

// Walks up from the view through its parents and returns the first owner stored in a view's tag
fun findViewTreeOwner(view: View) =
    generateSequence(view) { it.parent as? View }
        .mapNotNull { it.getTag(R.id.view_tree_saved_state_registry_owner) as? StateOwner }
        .firstOrNull()

/**
 * Uses the same tag key that findViewTreeOwner reads, so this view and its descendants resolve to
 * owner unless a nearer view holds its own.
 */
fun setViewTreeOwner(view: View, owner: StateOwner) =
    view.setTag(R.id.view_tree_saved_state_registry_owner, owner)
