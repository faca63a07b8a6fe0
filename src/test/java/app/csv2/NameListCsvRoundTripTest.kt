/*
 * Reads a semicolon-separated CSV into name-list tags through a NameListMapper, then exports those
 * tags with the same mapper. It checks both the parsed fields and the exported rows.
 */
package app.csv2

import entity.NameListMapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NameListCsvRoundTripTest {

    @Test
    fun importedNamesAreExportedInTheirColumnsWithTheEntaggedColumnsAppended() = runBlocking {
        val header = "First;Last;Class;Code"
        val mapper = NameListMapper(
            7, 0, 1, 2, null, "Class", null, 3, header, NameListMapper.MapperType.CSV.format, ';',
        )
        // The quoted field keeps its inner semicolon, so "Lee; Jr." stays one last name instead of
        // splitting into two columns.
        val csv = "$header\nAnn;\"Lee; Jr.\";4B;A1\nBo;Kim;4C;B2\n"

        val (tags, blankRowSeen) = NameListCSVImportHelper()
            .readNameListEntitiesFromCsv(7, mapper, csv, hasHeaderRow = true, ignoreOptionalColumn = false)

        // The trailing newline after the last row does not count as a blank row.
        assertEquals(false, blankRowSeen)
        assertEquals(listOf("Ann", "Bo"), tags.map { it.firstName })
        assertEquals(listOf("Lee; Jr.", "Kim"), tags.map { it.lastName })
        assertEquals(listOf("4B", "4C"), tags.map { it.firstGrouping })
        assertEquals(listOf("A1", "B2"), tags.map { it.code })

        // Rows come back as nullable arrays, hence the toList mapping before comparing.
        val rows = NameListCSVExportHelper().generateCsvRows(mapper, tags).map { it?.toList() }

        // Export repeats the mapper's header and appends Entagged and Sent Timestamps, which are
        // empty for these freshly imported tags.
        assertEquals(
            listOf(
                listOf("First", "Last", "Class", "Code", "Entagged", "Sent Timestamps"),
                listOf("Ann", "Lee; Jr.", "4B", "A1", "", ""),
                listOf("Bo", "Kim", "4C", "B2", "", ""),
            ),
            rows,
        )
    }
}
