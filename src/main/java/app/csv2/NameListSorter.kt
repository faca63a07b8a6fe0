/*
 * Sorts lists of NameListTagEntity or NameListGroup items by a lowercase text key chosen through
 * SortingChoice, comparing keys made of text then digits by their number when the text matches.
 * sortList runs a stable sortedWith whose comparator gets each item's key, split by
 * parseNameAndNumber, from buildSortData. buildSortData stores results for NameListTagEntity items
 * in a shared cache, which sortList clears first so keys from an earlier SortingChoice are never
 * reused.
 */
package app.csv2

import app.camera.model.NameListGroup
import app.camera.model.SortingChoice
import entity.NameListTagEntity

object NameListSorter {

    private data class SortData(
        val sortKey: String?,
        val groupingText: String?,
        val groupingNumber: Long?
    ) {
        override fun toString(): String {
            return "SortData(sortingComparable=$sortKey, groupingText=$groupingText, groupingNumber=$groupingNumber)"
        }
    }

    /**
     * Filled during one sortList call so each NameListTagEntity is parsed once rather than on
     * every comparison; other item types are never stored and are rebuilt each time.
     */
    private val cache = mutableMapOf<NameListTagEntity, SortData>()

    private fun <T> buildSortData(sortingChoice: SortingChoice, item: T): SortData {
        val sortingComparable = item.sortingKey(sortingChoice)

        val nameAndNumberMatch = parseNameAndNumber(sortingComparable)
        val groupingText = nameAndNumberMatch?.first
        val groupingNumber = nameAndNumberMatch?.second

        val sortData = SortData(sortingComparable, groupingText, groupingNumber)
        if (item is NameListTagEntity) {
            cache[item] = sortData
        }
        return sortData
    }

    /**
     * The whole key must be non-digits followed by digits: "room12" gives ("room", 12), "12" gives
     * ("", 12), while "a1b" or a key without digits gives null. A digit run too long for Long
     * makes toLong throw NumberFormatException.
     */
    private fun parseNameAndNumber(sortingComparable: String?): Pair<String?, Long?>? {
        // Separate number and preceding text
        return sortingComparable?.let {
            val match = Regex("(\\D*)(\\d+)").matchEntire(it)
            match?.groups?.let {
                val groupingText = it[1]?.value
                val groupingNumber = it[2]?.value?.toLong()
                groupingText to groupingNumber
            }
        }
    }

    /**
     * Returns null for FourthChoice, NoneChoice and any item type other than the two handled;
     * non-null keys are lowercased so ordering ignores case, and the name choices join both parts
     * with no separator.
     */
    private fun <T> T.sortingKey(sortingChoice: SortingChoice): String? {
        return when (this) {
            is NameListTagEntity -> {
                when (sortingChoice) {
                    SortingChoice.FirstChoice -> {
                        // First Last
                        "$firstName$lastName"
                    }

                    SortingChoice.SecondChoice -> {
                        // Last First
                        "${lastName}$firstName"
                    }

                    SortingChoice.ThirdChoice -> {
                        code
                    }

                    SortingChoice.FourthChoice, SortingChoice.NoneChoice -> {
                        null
                    }
                }
            }
            is NameListGroup -> title
            else -> null
        }?.lowercase()
    }

    fun <T> sortList(sortingChoice: SortingChoice, list: List<T>): List<T> {
        cache.clear()
        // sortedWith is stable, so items the comparator calls equal keep their input order;
        // entries without a key go last.
        val sortedList = list.sortedWith { a, b ->
            val aSortData = if (a is NameListTagEntity) {
                cache[a]
            } else {
                null
            } ?: buildSortData(sortingChoice, a)
            val bSortData = if (b is NameListTagEntity) {
                cache[b]
            } else {
                null
            } ?: buildSortData(sortingChoice, b)
            // Example: "item2" and "item10" share the text "item", so 2 and 10 are compared and
            // item2 comes first, where String.compareTo would put item10 first. Keys that don't
            // split, or split with different text, fall back to String.compareTo; with
            // FourthChoice or NoneChoice every key is null, so the input order is kept.
            when {
                // Entries without a key sort after those with one
                aSortData.sortKey == null && bSortData.sortKey == null -> 0
                aSortData.sortKey == null -> 1
                bSortData.sortKey == null -> -1
                // Same text before the numbers: compare the numbers
                aSortData.groupingNumber != null &&
                        bSortData.groupingNumber != null &&
                        aSortData.groupingText == bSortData.groupingText -> when {
                    aSortData.groupingText != aSortData.groupingText -> null
                    else -> aSortData.groupingNumber.compareTo(bSortData.groupingNumber)
                }
                else -> aSortData.sortKey.compareTo(bSortData.sortKey)
            } ?: 0
        }
        return sortedList
    }
}
