/*
 * Pairs a title with a fragment id for navigation.
 */
package app.camera.model

data class NavItem(
    val title: String,
    val fragmentId: Int
)
