package app.settings2

/**
 * Kind of a changelog block, named by the "###" heading above it in the changelog markdown
 * (e.g. "### Improved"). The firmware screen shows the groups sorted by [order], each under its
 * [title].
 */
enum class ChangelogType(val title: String, val order: Int) {
    NEW("New", 0),
    IMPROVED("Improved", 1),
    FIXED("Fixed", 2);

    companion object {
        /**
         * The type whose title is [header], ignoring case; null for any other heading.
         */
        fun parse(header: String): ChangelogType? =
            entries.firstOrNull { it.title.equals(header.trim(), ignoreCase = true) }
    }
}
