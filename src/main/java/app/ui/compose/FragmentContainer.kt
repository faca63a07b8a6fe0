/*
 * Hosts a fragment inside Compose by creating a FragmentContainerView and running the caller's
 * transaction against it. The transaction goes to the enclosing fragment's childFragmentManager
 * when the composition sits inside a fragment, otherwise to the activity's supportFragmentManager.
 * The caller's lambda receives the container id to add or replace into. When the composable leaves
 * the composition, whatever fragment sits in that container is removed, unless the manager has
 * already saved state.
 */
package app.ui.compose

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import androidx.annotation.IdRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.fragment.app.findFragment

@Composable
fun FragmentContainer(
    modifier: Modifier = Modifier,
    commit: FragmentTransaction.(containerId: Int) -> Unit,
) {
    val view = LocalView.current
    // findFragment throws IllegalStateException when the view has no owning fragment; catching it
    // yields null, which sends both lookups below to the activity's manager.
    val fragment = remember(view) {
        try {
            view.findFragment<Fragment>()
        } catch(e: IllegalStateException) {
            null
        }
    }
    // rememberSaveable keeps this id across recreation, so fragments the manager restores still
    // point at an id the new container view carries.
    val containerId by rememberSaveable { mutableStateOf(View.generateViewId()) }
    // Holds the created view only so onDispose can read its id; it is written once, in the
    // factory.
    val container = remember { mutableStateOf<FragmentContainerView?>(null) }

    AndroidView(
        modifier = modifier,
        factory = remember(view) {
            { context: Context ->
                FragmentContainerView(context)
                    .apply { id = containerId }
                    .also { containerView ->
                        val fm = fragment
                            ?.childFragmentManager
                            ?: (context as? FragmentActivity ?: (context as? ContextThemeWrapper)?.baseContext as? FragmentActivity)
                                ?.supportFragmentManager

                        // Null when neither a parent fragment nor a FragmentActivity is found; the
                        // container then stays empty.
                        if(fm != null) {
                            fm.commit { commit(containerView.id) }
                        }

                        container.value = containerView
                    }
            }
        },
        update = {},
    )

    val context = LocalContext.current

    // Remove the hosted fragment when this container leaves the composition.
    DisposableEffect(view, context, container) {
        onDispose {
            val fm = fragment
                ?.childFragmentManager
                ?: (context as? FragmentActivity)?.supportFragmentManager

            if(fm != null) {
                val preExisting = fm.findFragmentById(container.value?.id ?: 0)

                // After isStateSaved turns true a normal commit throws, so removal is skipped and
                // the fragment stays in the saved state.
                if(preExisting != null && fm.isStateSaved == false) {
                    fm.commit { remove(preExisting) }
                }
            }
        }
    }
}
