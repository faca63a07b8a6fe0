/*
 * Models a two-value sort direction whose singletons carry the strings ASC and DESC, with a
 * companion extension that parses a string back into its object.
 */
package app.camera.model

sealed class SortOrder private constructor(val value: String) {
        companion object SortOrderFactory {
            /**
             * Matching is exact and case-sensitive, so "asc" or any other string throws
             * IllegalArgumentException.
             */
            fun String.fromValue(): SortOrder {
                return when (this) {
                    Ascending.value -> Ascending
                    Descending.value -> Descending
                    else -> throw IllegalArgumentException("Unable to convert to SortOrder, unknown String entry: $this")
                }
            }
        }

        object Ascending : SortOrder(value = "ASC")
        object Descending : SortOrder(value = "DESC")
    }
