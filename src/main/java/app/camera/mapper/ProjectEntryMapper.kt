package app.camera.mapper

import app.camera.model.ListRow
import app.camera.model.NameListTagItem
import app.camera.model.SortingChoice
import entity.NameListTagEntity

/**
 * Builds the tag row of a name-list entry. The entry's row id is its localVersion; a done entry
 * shows as sent.
 */
object ProjectEntryMapper {

    fun map(entity: NameListTagEntity, label: String): NameListTagItem =
        NameListTagItem(
            entityId = entity.localVersion,
            title = label,
            code = entity.code,
            state = if (entity.isDone) ListRow.RowState.SENT else ListRow.RowState.INITIAL,
        )

    /**
     * The label the list sorts on: "Last, First" when sorting by name, "First Last" otherwise;
     * the first name alone when there is no last name.
     */
    fun getDatabaseFriendlyLabel(choice: SortingChoice, entity: NameListTagEntity): String =
        if (entity.lastName.isNullOrEmpty()) {
            entity.firstName
        } else if (choice == SortingChoice.SecondChoice) {
            "${entity.lastName}, ${entity.firstName}"
        } else {
            "${entity.firstName} ${entity.lastName}"
        }
}
