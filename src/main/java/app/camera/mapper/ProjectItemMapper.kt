package app.camera.mapper

import app.camera.model.FolderRowItem
import app.camera.model.ListRow
import entity.NameListProjectEntity

/**
 * Builds the folder row of a name-list project. The project's row id is its syncTimestamp.
 */
object ProjectItemMapper {

    fun map(project: NameListProjectEntity): FolderRowItem =
        FolderRowItem(
            id = project.syncTimestamp,
            title = project.title,
            state = ListRow.RowState.INITIAL,
            autoSync = project.gotPhotoSyncInterval > 0,
            sync = project.projectSource == NameListProjectEntity.ProjectOrigin.GotPhotoOrigin.label,
        )
}
