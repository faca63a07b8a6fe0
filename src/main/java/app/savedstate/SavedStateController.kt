/*
 * Binds a SavedStateRegistry to a StateOwner's lifecycle. performAttach must run while the
 * lifecycle is still INITIALIZED. performRestore attaches first if that has not happened, then
 * restores from the bundle. performSave writes the registry's state out. Instances come only from
 * create.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class SavedStateController private constructor(private val owner: StateOwner) {

    /**
     * Despite its name, this is set once attaching is done, so performRestore attaches only the
     * first time.
     */
    private var isRestored = false
    val savedStateRegistry = SavedStateRegistry()

    fun performAttach() {
        val lifecycle = owner.lifecycle
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }

        lifecycle.addObserver(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        isRestored = true
    }

    fun performRestore(bundle: Bundle?) {
        if (!isRestored) performAttach()

        val lifecycle = owner.lifecycle
        // Restoring is allowed at INITIALIZED or CREATED; at STARTED or RESUMED this throws
        // IllegalStateException.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) { "performRestore cannot be called when owner is ${lifecycle.currentState}" }

        savedStateRegistry.performRestore(bundle)
    }

    fun performSave(outBundle: Bundle) = savedStateRegistry.performSave(outBundle)

    companion object {
        @JvmStatic
        fun create(owner: StateOwner) = SavedStateController(owner)
    }
}
