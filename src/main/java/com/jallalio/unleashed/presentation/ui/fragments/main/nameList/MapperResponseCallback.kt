/*
 * When the CSV mapper returns any result, the project list reloads.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

internal class MapperResponseCallback(
    private val model: BarcodeNameListViewModel
) : (Any) -> Unit {
    override fun invoke(it: Any) {
        model.loadProjects()
    }
}
