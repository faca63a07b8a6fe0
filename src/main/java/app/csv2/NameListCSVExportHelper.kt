/*
 * Rebuilds a name list as CSV rows on Dispatchers.IO: a header row, then one row per entity in
 * list order. The header comes from mapper.headers, with "Entagged" and "Sent Timestamps" appended
 * when absent. Each body row starts from the entity's stored raw line and has its mapped name and
 * code cells overwritten. It then gets the done flag and sent timestamps at those header
 * positions. A missing header, or a missing raw line, yields a null entry.
 */
package app.csv2

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import entity.NameListMapper
import entity.NameListTagEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles building of CSV files for name lists
 */
class NameListCSVExportHelper {
    companion object {
    }

    /**
     * Only appends and never removes: an existing column keeps its position and is not duplicated.
     */
    private fun toggleColumnInArray(array: Array<String?>, nameToFind: String): Array<String?> {
        return if (array.contains(nameToFind)) array else array + nameToFind
    }

    private fun setOrAppendColumn(
        csvLines: MutableList<String?>,
        customFormat: Array<String?>?,
        columnName: String,
        csvLine: String?
    ) {
        // With no header, the done flag and timestamps are not written; a column name absent from
        // the header is skipped in the same way.
        customFormat ?: return
        val columnIndex = customFormat.indexOf(columnName)

        if (columnIndex > -1) {
            try {
                // Rows shorter than the header are padded with empty cells up to columnIndex.
                csvLines[columnIndex] = csvLine
            } catch (_: IndexOutOfBoundsException) {
                // Example: a row with 3 cells and columnIndex 5 gets two "" cells, and then the
                // value lands at index 5.
                while (csvLines.size < columnIndex) csvLines += ""
                csvLines += csvLine
            }
        }
    }

    private fun buildCsvRow(
        nameListEntity: NameListTagEntity, customFormat: Array<String?>?, mapper: NameListMapper
    ): List<String?>? {
        val raw = nameListEntity.rawData ?: return null
        val cells = parseCsvLine(raw, mapper.delimiter) ?: return null
        val csvLines = cells.toMutableList()

        // Overwrite mapped columns
        mapper.firstNameIndex?.let {
            // Mapped indices must lie inside the parsed raw row; unlike the extra columns, an
            // index past its end throws here.
            csvLines[it] = nameListEntity.firstName
        }
        mapper.lastNameIndex?.let {
            csvLines[it] = nameListEntity.lastName
        }
        mapper.codeIndex?.let {
            csvLines[it] = nameListEntity.code
        }
        // A row that is not done gets an empty cell, not "no".
        val entaggedValue = if (nameListEntity.isDone) "yes" else ""
        setOrAppendColumn(csvLines, customFormat, "Entagged", entaggedValue)
        setOrAppendColumn(csvLines, customFormat, "Sent Timestamps", nameListEntity.sentTimestamps)
        return csvLines
    }

    private suspend fun buildCsvBodyRows(
        mapper: NameListMapper,
        customFormat: Array<String?>?,
        nameListEntities: List<NameListTagEntity>
    ) = withContext(Dispatchers.IO) {
        // Map the rows
        nameListEntities.map { row ->
            buildCsvRow(row, customFormat, mapper)?.toTypedArray()
        }

    }

    private suspend fun buildCsvHeader(mapper: NameListMapper) = withContext(Dispatchers.IO) {
        mapper.headers?.let { header ->
            var customFormat: Array<String?> = parseCsvLine(header, mapper.delimiter)

            // Make sure certain columns exist
            customFormat = toggleColumnInArray(customFormat, "Entagged")
            customFormat = toggleColumnInArray(customFormat, "Sent Timestamps")
            return@withContext customFormat
        }
        // No header available
        null
    }

    private fun parseCsvLine(line: String, delimiter: Char) =
        CSVReaderBuilder(line.reader()).withCSVParser(CSVParserBuilder().withSeparator(delimiter).build()).build()
            .readNext()


    suspend fun generateCsvRows(
        mapper: NameListMapper, nameListEntities: List<NameListTagEntity>
    ): List<Array<String?>?> = withContext(Dispatchers.IO) {
        // The header is built first because its column positions decide where the extra cells go
        // in every body row.
        val header = buildCsvHeader(mapper)
        listOf(header) + buildCsvBodyRows(
            mapper, header, nameListEntities
        )
    }
}
