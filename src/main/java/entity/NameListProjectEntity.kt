/*
 * Describes a name-list project by source, external id and title, and nests a sealed hierarchy of
 * fixed origin labels.
 */
package entity

data class NameListProjectEntity(
    val projectSource: String,
    val externalProjectId: String,
    val title: String,
    val gotPhotoSyncInterval: Int =0
)
{
    /**
     * Body property, so equals, hashCode and copy leave it out, and a copy resets it to 0.
     */
    var syncTimestamp: Long = 0

    sealed class ProjectOrigin(open val label: String) {

        /**
         * Groups both import origins so one when branch can match either.
         */
        sealed class ImportedOrigin(override val label: String) : ProjectOrigin(label) {
            object JsonImportOrigin : ImportedOrigin("FROM_JSON")
            object CsvImportOrigin : ImportedOrigin("FROM_CSV")
        }

        object GotPhotoOrigin : ProjectOrigin("GOTPHOTO")
        object UnknownOrigin : ProjectOrigin("UNKNOWN")

        companion object {
            const val DEFAULT_VALUE = 0
        }
    }

}
