package app.settings2

import app.camera3.FwVersionContainer2

/**
 * The changes of one firmware release ([version] holds its stm, nordic and bootloader versions).
 */
data class ChangelogVersion(
    val version: FwVersionContainer2,
    val changelogEntries: List<ChangelogEntry>
)
