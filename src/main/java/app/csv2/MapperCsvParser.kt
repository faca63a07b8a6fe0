/*
 * Splits a mapper's stored header string into column names using the mapper's delimiter, and looks
 * up the grouping column names by their stored indices.
 */
package app.csv2

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import entity.NameListMapper
import java.io.StringReader

/**
 * Parse the delimited header columns into a list of
 * strings
 */
object MapperCsvParser {

    fun getColumns(mapperEntity: NameListMapper) : List<String>
            = parseColumns(mapperEntity)

    fun getColumnPair(mapperEntity: NameListMapper): Pair<String?, String?> {
        val list = parseColumns(mapperEntity)
        // Each side is null when its index is null; an index past the parsed columns throws.
        return mapperEntity.firstGroupingIndex?.let { list[it] } to
                mapperEntity.secondGroupingIndex?.let { list[it] }
                //Might be null
    }

    private fun parseColumns(mapperEntity: NameListMapper) : List<String> {
        val parser =  CSVReaderBuilder(StringReader(mapperEntity.headers.orEmpty()))
            .withCSVParser(CSVParserBuilder().withSeparator(mapperEntity.delimiter).build()).build()
        // A null or empty header gives an empty list.
        return parser.readNext()?.toList().orEmpty()
    }
}
