package app.settings2

/**
 * The parsed changelog: releases in file order, newest first.
 */
data class ChangelogData(
    val changeLogVersions: List<ChangelogVersion>
)
