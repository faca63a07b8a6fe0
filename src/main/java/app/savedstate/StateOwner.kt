package app.savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * A lifecycle owner that also exposes a saved-state registry, the type stored in and read from
 * view tags.
 */
interface StateOwner : LifecycleOwner {
    val savedStateRegistry: SavedStateRegistry
}
