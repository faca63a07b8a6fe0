package com.jallalio.unleashed.presentation.ui.activities

import app.activity.ActivityProvider
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.gallery.ManagerRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base activity that runs the actions published by [activityProvider] on itself.
 * @property activityProviderCollectingState the lifecycle state in which the [activityProvider] actions are collected
 */
public abstract class BaseActivity(public val activityProviderCollectingState: Lifecycle.State) : FragmentActivity() {

    /**
     * Subclasses supply these, here through injection, before onCreate reads them.
     */
    public abstract val activityProvider: ActivityProvider
    public abstract val managers: ManagerRegistry

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Subclasses must call super.onCreate, or provider actions are never collected.
        setupActivityProvider()
    }

    /**
     * Starts collecting the [activityProvider] actions on the main dispatcher each time the lifecycle reaches
     * [activityProviderCollectingState], and cancels the collection when it falls below it.
     */
    private fun setupActivityProvider() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Collection restarts each time the state is reached again, so actions run only while
            // the activity is at least in that state.
            repeatOnLifecycle(state = activityProviderCollectingState) {
                activityProvider
                    .actions
                    .collect(collector = ProviderCollector(activity = this@BaseActivity))
            }
        }
    }
}
