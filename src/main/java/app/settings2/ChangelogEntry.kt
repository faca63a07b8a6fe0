package app.settings2

/**
 * One changelog line. [isUnleashed] and [isEntangged] tell which flavour's changelog shows it
 * (markers "[u]" and "[e]"; an unmarked line is shown by both). [canDelete] and [defaultEntry]
 * mark the placeholder shown when there is no changelog.
 */
data class ChangelogEntry(
    val category: ChangelogType,
    val description: String,
    val isUnleashed: Boolean = false,
    val isEntangged: Boolean = false,
    val canDelete: Boolean = false,
    val defaultEntry: Boolean = false
)
