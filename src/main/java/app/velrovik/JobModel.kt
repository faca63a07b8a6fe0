/*
 * Holds one importable job and replaces data-class equality: two jobs are equal when id and name
 * match ignoring case, whatever their status, createdAt or explanation.
 */
package app.velrovik

import java.util.Date

data class JobModel(
    val id: String,
    val name: String,
    val status: JobStatus,
    val createdAt: Date,
    val explanation: String?
) {
    override fun equals(other: Any?): Boolean {
        if (other is JobModel) {
            if (id.equals(other.id, true) && name.equals(other.name, true)) {
                return true
            }
        }
        return false
    }

    /**
     * Folds case per character so jobs equal under equals hash alike, e.g. "Job1" and "JOB1".
     */
    override fun hashCode(): Int = 31 * foldCase(id).hashCode() + foldCase(name).hashCode()

    private fun foldCase(s: String): String {
        val sb = StringBuilder(s.length)
        for (c in s) sb.append(Character.toLowerCase(Character.toUpperCase(c)))
        return sb.toString()
    }

    enum class JobStatus {
        INITIAL,
        IMPORTING,
        MANUAL_SYNC,
        ERROR,
        AUTO_SYNC
    }
}
