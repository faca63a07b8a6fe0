/*
 * Builds the detail rows for a tag row. The first row is the tag's mapped entry. Next comes one
 * group row for each grouping the entry has, then the project row if the repository finds one. A
 * non-tag row, or a tag with no entry, yields two nulls. Otherwise the pair holds the rows and the
 * entry's project id.
 */
package app.gallery

import app.camera.mapper.ProjectEntryMapper
import app.camera.mapper.ProjectItemMapper
import app.camera.model.ListRow
import app.camera.model.NameListGroup
import app.camera.model.NameListTagItem
import kotlinx.coroutines.CoroutineScope

class ActiveItemsCoroutine( private val item : ListRow,
                            private val manager: NameListProjectManager )
{

    suspend fun invoke(scope: CoroutineScope) : Pair< List<ListRow>?, Long? >
    {
        if( item !is NameListTagItem ) return Pair(null,null)
        
        val entry = manager.findEntryForTag( item ) ?: return Pair(null,null)

        val children = mutableListOf<ListRow>()
        children.add( ProjectEntryMapper.map( entry, manager.resolveProjectSource( entry ) ) )

        // A null grouping adds no row. An empty name takes the manager's fallback header (footer
        // below), or an empty title if that is null too.
        entry.firstGrouping?.let { fg ->
            children.add( NameListGroup( fg.ifEmpty { manager.fallbackHeader ?: "" }, null, ListRow.RowState.INITIAL ) )
        }

        entry.secondGrouping?.let { sg ->
            children.add( NameListGroup( sg.ifEmpty { manager.fallbackFooter ?: "" }, null, ListRow.RowState.INITIAL ) )
        }

        val projectId = manager.repository.getProjectById( entry.projectId )
        projectId?.let { project ->
            children.add( ProjectItemMapper.map(project) )
        }

        return Pair(children , entry.projectId )
    }
}
