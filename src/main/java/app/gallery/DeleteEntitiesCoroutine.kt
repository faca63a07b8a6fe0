/*
 * Deletes each given row according to its type. A folder row deletes the file found from its
 * title, then the repository project with its id. A group row acts on the selected project, and
 * what it does depends on the path stack's depth. A tag row clears or deletes the name list of its
 * entry. For group and tag rows, isGotPhotoProject picks which repository call runs. Rows of any
 * other type are skipped.
 */
package app.gallery

import app.camera.model.FolderRowItem
import app.camera.model.ListRow
import app.camera.model.NameListGroup
import app.camera.model.NameListTagItem
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import java.util.Stack

class DeleteEntitiesCoroutine( private val entities : List<ListRow>,
                               private val manager: NameListProjectManager,
                               private val pathStack : Stack<ListRow> )
{

    suspend fun invoke(scope: CoroutineScope)
    {
        entities.forEach { item ->
            when (item)
            {
                is FolderRowItem -> {
                    val target = manager.fileHelper.fileFor(item.title)
                    target.delete()
                    Timber.d("Deleted the project file -${target.name}")

                    manager.repository.deleteProject(item.id)
                }
                is NameListGroup -> {
                    
                    // Depth 1 means the group is directly under the project, so it is removed by
                    // its title. With no selected project id nothing runs.
                    if (pathStack.size == 1)
                    {
                        manager.selectedProjectId?.let { pid ->
                            if (manager.isGotPhotoProject()){
                                manager.repository.removeNameListByKey(pid, item.title) }
                            else manager.repository.deleteNameByKey(pid, item.title)
                        }
                    }
                    else if (pathStack.size == 2)
                    {
                        // At depth 2 the stack top is the parent group, and both its title and
                        // this group's title go to the repository. Depths other than 1 or 2 do
                        // nothing.
                        val parentTitle = pathStack.peek().title
                        manager.selectedProjectId?.let { pid ->
                            
                            if (manager.isGotPhotoProject())
                                manager.repository.renameNameList( pid, parentTitle, item.title) 
                           
                                else manager.repository.updateNameListTitle(pid, parentTitle,item.title)
                        }
                    }
                }
                
                is NameListTagItem -> {
                   
                    // A tag with no matching entry is skipped. Clearing goes by the entry's
                    // localVersion, while deleting takes the whole entry.
                    manager.findEntryForTag(item)?.let{  entry ->
                        
                        if (manager.isGotPhotoProject()){
                            manager.repository.clearNameLists( entry.localVersion )}
                        else manager.repository.deleteNameList( entry )
                    }
                }
            }
        }
    }
}
