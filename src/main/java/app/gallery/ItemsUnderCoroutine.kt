/*
 * Loads the rows under a tapped row. A folder row becomes the selected project. Its mapper's
 * header and footer are capitalized and formatted, then stored as the fallback titles for unnamed
 * groupings. The mapper is kept as the pending selection, and the project's items are queried. A
 * group row queries its items within the selected project. Any other row, or no selected project,
 * yields null.
 */
package app.gallery

import app.camera.model.FolderRowItem
import app.camera.model.ListRow
import app.camera.model.NameListGroup
import app.device.decode.PhotoTagMapper
import entity.NameListMapper
import kotlinx.coroutines.CoroutineScope
import java.util.Stack

class ItemsUnderCoroutine( private val item : ListRow,
                           private val manager: NameListProjectManager,
                           private val stack : Stack<ListRow>  )
{

    suspend fun invoke(scope: CoroutineScope) : List<ListRow>?
    {
        return when (item)
        {
            is FolderRowItem ->
            {
                // Set first so the query below runs against this folder's id.
                manager.selectedProjectId = item.id

                val activeEntry = manager.repository.getNameListMapper( item.id )

                manager.fallbackHeader = activeEntry?.header?.let { raw ->
                    val formattedHeader = raw.replaceFirstChar { ch -> ch.uppercase() }
                    PhotoTagMapper.formatAltGroupTitle( manager.context, formattedHeader )
                }

                manager.fallbackFooter = activeEntry?.footer?.let { raw ->
                    val formattedFooter = raw.replaceFirstChar { ch -> ch.uppercase() }
                    PhotoTagMapper.formatAltGroupTitle( manager.context, formattedFooter )
                }

                manager.pendingSelection = activeEntry

                manager.selectedProjectId?.let { pid ->
                    manager.queryItemsUnder( pid, item, null )
                }
            }
            
            is NameListGroup ->
            {
                // At depth 2 the stack top's title is passed on to the query. At any other depth
                // this is null.
                val groupName = stack.takeIf { s -> s.size == 2 }?.peek()?.title

                manager.selectedProjectId?.let { pid ->
                    manager.queryItemsUnder( pid, item, groupName )
                }
            }
            
            else -> null
        }
    }
}

/** The name of the mapper's first grouping column; unnamed first groupings fall back to it. */
private val NameListMapper.header: String? get() = firstGroup

/** The name of the mapper's second grouping column; unnamed second groupings fall back to it. */
private val NameListMapper.footer: String? get() = secondGroup
