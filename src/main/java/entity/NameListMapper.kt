package entity

/**
 * How the columns of an imported name list map to a tag, one row of the TagMapper table per
 * project. The indexes point into the header line (headers), split with delimiter; firstGroup and
 * secondGroup are the names of the grouping columns.
 */
data class NameListMapper(
    val projectId: Long,
    val firstNameIndex: Int?,
    val lastNameIndex: Int?,
    val firstGroupingIndex: Int?,
    val secondGroupingIndex: Int?,
    val firstGroup: String?,
    val secondGroup: String?,
    val codeIndex: Int?,
    val headers: String?,
    val mapperType: String,
    val delimiter: Char,
) {
    /**
     * Where the list came from; format is what the mapperType column holds.
     */
    enum class MapperType(val format: String) {
        CSV("CSV"),
        GOTPHOTO_JSON("GOTPHOTO_JSON"),
    }
}
