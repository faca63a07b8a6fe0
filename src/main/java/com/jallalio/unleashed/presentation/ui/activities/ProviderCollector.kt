/*
 * Runs each emitted action on the held activity, suspending the collection until that action
 * returns.
 */
package com.jallalio.unleashed.presentation.ui.activities

import kotlinx.coroutines.flow.FlowCollector

internal class ProviderCollector(private val activity: BaseActivity) :
    FlowCollector<suspend BaseActivity.() -> Unit> {
    override suspend fun emit(provider: suspend BaseActivity.() -> Unit) {
        activity.provider()
    }
}
