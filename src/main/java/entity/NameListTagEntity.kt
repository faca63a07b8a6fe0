/*
 * One name-list tag with names, groupings, code and sync fields; equality compares only version,
 * project, names and code, with text ignoring case.
 */
package entity

data class NameListTagEntity(
    val projectId: Long,
    val firstName: String,
    val lastName: String?,
    val firstGrouping: String?,
    val secondGrouping: String?,
    val isDone: Boolean,
    var code: String?,
    var sentTimestamps: String = "",
    var rawData: String? = null,
    var barcodeUri: String? = null,
    var tagPasswordId: String? = null,
    var tagSubjectId: String? = null,
    var syncFlag: String? = null
) {
    /**
     * Outside the constructor, so copy() resets it to 0, yet equals and hashCode still compare it;
     * set it again after copying.
     */
    var localVersion: Long = 0

    enum class LocalChangeType(val label: String) {
        DELETED("deleted"), EDITED("edited"), ADDED("added")
    }

    /**
     * Two null lastName or code values count as equal; groupings, isDone and the sync fields never
     * affect the result.
     */
    override fun equals(other: Any?): Boolean {
        return other is NameListTagEntity
                && localVersion == other.localVersion
                && projectId == other.projectId
                && firstName.equals(other.firstName, ignoreCase = true)
                && lastName.equals(other.lastName, ignoreCase = true)
                && code.equals(other.code, ignoreCase = true)
    }

    /**
     * Uses only what equals compares; names and code count by length, which ignoring case keeps.
     */
    override fun hashCode(): Int {
        var result = localVersion.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + firstName.length
        result = 31 * result + (lastName?.length ?: -1)
        result = 31 * result + (code?.length ?: -1)
        // Example: localVersion 0, projectId 5, "Ann", null lastName, code "x1" gives 5, then 158,
        // then 4897, then 151809.
        return result
    }
}
