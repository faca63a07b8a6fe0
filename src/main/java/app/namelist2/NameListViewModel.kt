/*
 * Base view model for name-list screens. It keeps the typed name and a hint for the field, and it
 * replaces a stored project during import. runImport inserts the new project and re-keys its
 * mapper and name lists to the new id, after deleting whatever loadProject returns. getEntryName
 * reads an entry's chosen value from the subclass's entries list.
 */
package app.namelist2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.activity.ActivityProvider
import app.devices.ResourceProvider
import app.gallery.NameListProjectRepository
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.gotPhotoImport.GotPhotoImportMapperViewModel.DialogReason
import entity.NameListMapper
import entity.NameListProjectEntity
import entity.NameListTagEntity
import pelmeTra.BasePelmeTraViewModel
import pelmeTra.BasePelmeTraViewModel.ListOption
import pelmeTra.BasePelmeTraViewModel.DataHolder

abstract class NameListViewModel(
    private val nameListProjectRepository: NameListProjectRepository,
    private val resourcesManager: ResourceProvider,
    activityProvider: ActivityProvider,
) : BasePelmeTraViewModel(activityProvider) {

    companion object

    protected val repository: NameListProjectRepository
        get() = nameListProjectRepository

    protected abstract val entries: List<DataHolder>

    protected val _hint = MutableLiveData<String>()
    val hint: LiveData<String>
        get() = _hint

    protected val resourcesManagerRef: ResourceProvider
        get() = resourcesManager

    override fun hideDialog() {
        showWarning(DialogReason.CANCEL_CONFIRM)
    }

    // Removes the records of an existing project, then stores the new project with its mapper and name lists
    open suspend fun runImport(
        project: NameListProjectEntity?,
        mapper: NameListMapper?,
        namelists: List<NameListTagEntity>?
    ) {
        // If any argument is missing, the import stops before the existing project is deleted.
        if (project == null) return
        if (mapper == null) return
        if (namelists == null) return
        val existingProject = loadProject()

        if (existingProject != null) {
            nameListProjectRepository.deleteProject(existingProject)
        }
        val pid = nameListProjectRepository.insertProject(project)
        // The mapper and each name list are copied with the id that insertProject returns, so they
        // point at the new project row and not at the projectId they carried in.
        val mapperToInsert = mapper.copy(projectId = pid)
        nameListProjectRepository.saveNameListMapper(mapperToInsert)

        namelists.forEach {
            val nameListToInsert = it.copy(projectId = pid)
            nameListProjectRepository.insertNameList(nameListToInsert)
        }
    }

    abstract suspend fun loadProject(): NameListProjectEntity?

    open fun getEntryName(entry: ListOption): String? {
        // Takes the first DataHolder whose entry matches and indexes its values list with that
        // holder's selectedIndex.
        val name =
            entries.first { it.entry == entry }.values[entries.first { it.entry == entry }.selectedIndex]
        return when (name) {
            // A value equal to this resource string is returned as null; any other value is
            // returned unchanged.
            resourcesManager.getString(2131886719) -> {
                null
            }
            else -> {
                name
            }
        }
    }

    protected var text: String? = null
        private set

    fun updateText(text: String) {
        // Empty input is stored as null, so text is null both before any typing and after the
        // field is cleared.
        this.text = if (text.isEmpty()) {
            null
        } else {
            text
        }
    }
}
