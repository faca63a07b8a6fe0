package app.csv2

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import com.opencsv.enums.CSVReaderNullFieldIndicator
import entity.NameListMapper
import entity.NameListTagEntity
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Handles ingesting name lists from CSV files
 */
class NameListCSVImportHelper {

    private var projectId: Long by Delegates.notNull()

    lateinit var mapper: NameListMapper

    private var ignoreOptionalColumn = false

    /**
     * `true` when we encountered a blank row in the CSV file
     */
    var isBlankRowSeen: Boolean = false
        private set
    fun setIgnoreOptionalColumn(value: Boolean) {
        ignoreOptionalColumn = value
    }

    /**
     * Parses each of the [rows] and returns a list of name tag entities
     */
    private fun createEntityList(rows: List<List<String?>>): List<NameListTagEntity> {
        val entities: MutableList<NameListTagEntity> = mutableListOf()
        rows.forEach { row ->
            val entity = createEntity(row)
            if (entity != null) {
                entities += entity
            }
        }
        return entities
    }

    /**
     * Parses each field
     */
    private fun createEntity(row: List<String?>): NameListTagEntity? {
        val rawRow = row.joinToString(mapper.delimiter.toString()) {
           // Non-null fields are wrapped in quotes and null fields left empty, so export can
           // re-parse rawData with the same delimiter.
           if (it != null) "\"$it\"" else ""
        }

        // Is it a blank row?
        if (row.all { it == null }) {
            isBlankRowSeen = true
            return null
        }

        // Optional code column, name fields and grouping labels
        val code= if (!ignoreOptionalColumn) { mapper.codeIndex?.let { row[it] } } else {
            null }
       // An index past the row's end throws IndexOutOfBoundsException and aborts the import.
       val  firstName= mapper.firstNameIndex?.let { row[it] } ?: ""
       val lastName=mapper.lastNameIndex?.let { row[it] } ?: ""
       // Grouping is null when no index is mapped but "" when the mapped field is empty; names
       // fall back to "" in both cases.
       val labelValue1= mapper.firstGroupingIndex?.let { row[it] ?: "" }
      val  labelValue2=  mapper.secondGroupingIndex?.let { row[it] ?: "" }

        return NameListTagEntity(
            projectId = projectId,
            firstName = firstName,
            lastName = lastName,
            firstGrouping = labelValue1,
            secondGrouping = labelValue2,
            isDone = false,
            code = code,
            rawData = rawRow
        )
    }

    /**
     * Ingests a name list from [csvData].
     *
     * Returns the parsed entities and whether a blank row was seen.
     */
    suspend fun readNameListEntitiesFromCsv(
        projectId: Long,
        mapper: NameListMapper,
        csvData: String,
        hasHeaderRow: Boolean = true,
        ignoreOptionalColumn: Boolean
    ): Pair<List<NameListTagEntity>, Boolean> =
        withContext(Dispatchers.IO) {
            // createEntity reads these instance fields, so they must be set before any row is
            // parsed.
            setIgnoreOptionalColumn(ignoreOptionalColumn)
            // Need to assign these for processing
            this@NameListCSVImportHelper.mapper = mapper
            this@NameListCSVImportHelper.projectId = projectId

            Timber.d("Importing CSV project from internal storage")
            // 1) Read the CSV into rows
            val options = CSVParserBuilder()
                .withSeparator(mapper.delimiter)
                .withFieldAsNull(CSVReaderNullFieldIndicator.BOTH)
                .build()
            val rows = CSVReaderBuilder(csvData.reader()).withCSVParser(options).build()
                .readAll().map{it.toList()} // list of rows: List<String>

            // 2) Choose rows we actually process for entities (skip header if present)
            val entityRows = if (hasHeaderRow) rows.drop(1) else rows
            val entities = createEntityList(entityRows)
           Pair(entities, isBlankRowSeen)
        }
}
