/*
 * Joins lifecycle and saved-state registry ownership in one type.
 */
package app.savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

interface StateOwner : LifecycleOwner, SavedStateRegistryOwner {
    override val savedStateRegistry: SavedStateRegistry
}
