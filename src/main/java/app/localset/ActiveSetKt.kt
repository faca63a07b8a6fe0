/*
 * Static composition local for the current ActiveSet collection; it is null unless a provider sets
 * it.
 */
package app.localset

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val activeSets: ProvidableCompositionLocal<Set<ActiveSet>?> = staticCompositionLocalOf { null }
