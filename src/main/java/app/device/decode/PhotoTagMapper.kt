/*
 * Converts photo-subject data into name-list entries and back into delimited rows. createPerson
 * reads the named fields of an API response and picks grouping columns through MapperCsvParser. It
 * also stores every mapper column as a raw comma-joined row. buildNameList renders an entry in the
 * mapper's column order, and createFromTag builds an entry from a JSON tag. The title helpers only
 * fill resource strings.
 */
package app.device.decode


import com.jallalio.unleashed.R
import app.csv2.MapperCsvParser
import app.devices.ResourceProvider
import app.namelist3.NameListJsonTag
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import entity.NameListMapper
import entity.NameListTagEntity

object PhotoTagMapper {

    fun formatGroupTitle(resourcesManager: ResourceProvider, groupingTitle: String): String {
        return resourcesManager.getString(R.string.main_safariproject_grouping, groupingTitle)
    }

    fun formatAltGroupTitle(resourcesManager: ResourceProvider, groupingTitle: String): String {
        return resourcesManager.getString(R.string.main_safariproject_grouping_broken, groupingTitle)
    }

    private fun joinTagValues(
        mapperEntity: NameListMapper,
        response: GotPhotoJobSubjectsListResponse
    ): String {
        // The "barcode" column reads the response barcode and other keys read the subject map,
        // with missing keys becoming empty. Non-empty values are quoted and joined by commas
        // whatever the mapper delimiter is. Columns [first_name, barcode] with a null barcode give
        // "\"X\"," when the name is X.
        return MapperCsvParser.getColumns(mapperEntity).map { key ->
            if (key == "barcode") {
                response.barcode
            } else {
                response.subject.getOrDefault(key, "")
            }
        }.joinToString(",") {
            if (it.isNullOrEmpty()) "" else "\"$it\""
        }
    }

    fun buildNameList(
        nameListTagEntity: NameListTagEntity,
        mapperEntity: NameListMapper,
        resolvedData: Map<String, String>?,
    ) = MapperCsvParser.getColumns(mapperEntity).mapIndexed { index, key ->
        when (index) {
            // Indices are checked in this order, so the first match wins if two coincide. Entity
            // fields stay unquoted while other columns are quoted, and any null becomes an empty
            // field.
            mapperEntity.firstNameIndex -> nameListTagEntity.firstName
            mapperEntity.lastNameIndex -> nameListTagEntity.lastName
            mapperEntity.firstGroupingIndex -> nameListTagEntity.firstGrouping
            mapperEntity.secondGroupingIndex -> nameListTagEntity.secondGrouping
            mapperEntity.codeIndex -> nameListTagEntity.code
            else -> resolvedData?.get(key)?.let { value -> "\"$value\"" }
        } ?: ""
    }.joinToString(mapperEntity.delimiter.toString())

    fun createPerson(
        projectId: Long,
        mapperEntity: NameListMapper,
        response: GotPhotoJobSubjectsListResponse
    ): NameListTagEntity {
        val (firstGroupingKey, secondGroupingKey) = MapperCsvParser.getColumnPair(mapperEntity)
        // A missing first name becomes "ANONYMOUS" and a missing last name becomes empty;
        // groupings may stay null.
        val firstName = response.subject["first_name"] ?: "ANONYMOUS"
        val lastName = response.subject["last_name"] ?: ""
        val firstGrouping = response.subject[firstGroupingKey]
        val secondGrouping = response.subject[secondGroupingKey]
        val code = response.barcode

        return NameListTagEntity(
            projectId = projectId,
            firstName = firstName,
            lastName = lastName,
            firstGrouping = firstGrouping,
            secondGrouping = secondGrouping,
            code = code,
            isDone = false,
            tagSubjectId = response.subject["id"],
            tagPasswordId = response.id,
            barcodeUri = response.uri,
            rawData = joinTagValues(mapperEntity, response),
        )
    }

    /**
     * Throws NullPointerException when the tag title is null; a null isDone counts as false.
     */
    fun createFromTag(
        tag: NameListJsonTag,
        projectId: Long,
        firstGrouping: String?,
        secondGrouping: String?,
    ) = NameListTagEntity(
        projectId = projectId,
        firstName = tag.title!!,
        lastName = null,
        firstGrouping = firstGrouping,
        secondGrouping = secondGrouping,
        code = tag.code,
        isDone = tag.isDone == true,
    )
}
