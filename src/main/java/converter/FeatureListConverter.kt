package converter

/**
 * Stores the enabled feature codes of a unit as one text column, e.g. [1, 4] as "1,4". The empty
 * list is "", the column's default.
 */
class FeatureListConverter {
    fun toDatabase(features: List<Int>): String = features.joinToString(",")

    fun fromDatabase(value: String?): List<Int> =
        value?.split(",")?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList()
}
