/*
 * Pushes a project's pending local name-list tag changes to a remote job, then merges the job's
 * subject list back into the local database. `syncWithGotPhoto` drives the flow on the IO
 * dispatcher. First, `dbChangesToApi` sends each tag through `forcePushToApi` according to its
 * sync flag, collecting pushed password ids and the subject ids of deleted tags. Only if every
 * local tag was pushed and the remote list could be fetched does `apiChangesToDb` insert, update
 * or delete local rows. Remote subjects for deleted tags that are absent from the fetched list are
 * then deleted.
 */
package app.csv2

import entity.NameListMapper
import entity.NameListProjectEntity
import entity.NameListTagEntity
import entity.NameListTagEntity.LocalChangeType
import app.gallery.GotPhotoManager
import app.gallery.NameListProjectRepository
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.Logger

class GotPhotoSyncHelper(
    private val nameListProjectRepository: NameListProjectRepository,
    private val gotPhotoManager: GotPhotoManager,
    private val nameListGotPhotoImportHelper: GotPhotoCsvMapper
) {
    companion object

    private suspend fun apiChangesToDb(
        projectId: Long,
        localTags: List<NameListTagEntity>,
        apiSubjects: List<GotPhotoJobSubjectsListResponse>,
        ids: List<String>,
        mapper: NameListMapper
    ) {
        // Starts as every local tag not just pushed. Tags matched by a remote subject are removed
        // below, so the rows left over have no remote counterpart and are deleted.
        val toDelete = localTags.filterNot { ids.contains(it.tagPasswordId) }.toMutableList()
        apiSubjects.forEach { subject ->
            if (!ids.contains(subject.id)) {
                val matchingLocal = localTags.firstOrNull { it.tagPasswordId == subject.id }
                matchingLocal?.let { toDelete.remove(it) }
                val newTag = nameListGotPhotoImportHelper.toEntity(projectId, subject, mapper)
                if (matchingLocal == null) {
                    nameListProjectRepository.insertNameList(newTag)
                } else if (!isSameRawData(matchingLocal, newTag)) {
                    newTag.localVersion = matchingLocal.localVersion
                    nameListProjectRepository.saveNameList(newTag)
                }
            }
        }

        toDelete.forEach { nameListProjectRepository.deleteNameList(it) }
    }

    private suspend fun dbChangesToApi(
        accountId: String,
        jobId: String,
        mapper: NameListMapper,
        list: List<NameListTagEntity>?
    ): Pair<List<String>, List<String>> {
        val ids = mutableListOf<String>()
        val subjectIds = mutableListOf<String>()
        // A null list gives two empty lists. The caller then returns false because `localTags` is
        // null.
        if (list == null) return Pair(ids, subjectIds)
        list.forEach { tag ->
            // Each tag is pushed up to three times before giving up.
            var attempts = 0
            var synced = false
            while (!synced && attempts < 3) {
                try {
                    val syncedTag = forcePushToApi(jobId, accountId, mapper, tag)
                    // A pushed tag without a password id throws here, which is caught and counts
                    // as a failed attempt. A tag failing all attempts adds no id, so the size
                    // check in `syncWithGotPhoto` fails.
                    ids.add(syncedTag.tagPasswordId!!)
                    // Deleted tags are removed locally, and their subject id is kept so the remote
                    // subject can be removed later.
                    if (syncedTag.syncFlag != LocalChangeType.DELETED.label) {
                        val syncedEntity = syncedTag.copy()
                        syncedEntity.localVersion = syncedTag.localVersion
                        nameListProjectRepository.updateNameList(syncedEntity)
                    } else {
                        syncedTag.tagSubjectId?.let { subjectIds.add(it) }
                        nameListProjectRepository.deleteNameList(syncedTag)
                    }
                    synced = true
                } catch (e: Exception) {
                    Logger.d(e)
                    attempts++
                }
            }
        }
        return Pair(ids, subjectIds)
    }

    private suspend fun forcePushToApi(
        jobId: String,
        accountId: String,
        mapper: NameListMapper,
        tag: NameListTagEntity
    ): NameListTagEntity {
        // Tags with any other flag fall through and are returned unchanged, yet they still count
        // as synced.
        when (tag.syncFlag) {
            // The new record is read back after upload and rebuilt into an entity, so the returned
            // tag carries the remote ids while keeping its `localVersion`.
            LocalChangeType.ADDED.label -> {
                val columns = nameListGotPhotoImportHelper.toColumnMap(tag, mapper)
                val newId = gotPhotoManager.uploadToGotPhoto(jobId, accountId, columns)
                val response = gotPhotoManager.getPasswordDetailsFromGotPhoto(jobId, newId)
                val responseCsv = nameListGotPhotoImportHelper.toEntity(
                    tag.projectId,
                    response,
                    mapper
                )
                responseCsv.localVersion = tag.localVersion
                return responseCsv
            }

            LocalChangeType.EDITED.label -> {
                if (tag.tagSubjectId != null) {
                    val columns = nameListGotPhotoImportHelper.toColumnMap(tag, mapper)
                    gotPhotoManager.editOnGotPhoto(jobId, accountId, tag.tagSubjectId!!, columns)
                } else {
                    // Without a subject id, nothing is sent and the tag is returned unchanged.
                    return tag
                }
            }

            LocalChangeType.DELETED.label -> {
                if (tag.tagPasswordId != null) {
                    gotPhotoManager.deletePasswordFromGotPhoto(jobId, tag.tagPasswordId!!)
                } else {
                    return tag
                }
            }
        }
        return tag
    }

    private fun isSameRawData(
        matchingLocal: NameListTagEntity,
        other: NameListTagEntity
    ): Boolean {
        if (matchingLocal.rawData != other.rawData) return false
        return true
    }

    suspend fun syncWithGotPhoto(
        accountId: String,
        jobId: String,
        project: NameListProjectEntity
    ): Boolean {
        return withContext(Dispatchers.IO) {
            // The project's `syncTimestamp` is the key for every repository lookup.
            val projectId = project.syncTimestamp
            val localTags = nameListProjectRepository.getNameListsByGroup(projectId)
            // A missing mapper throws out of `withContext` instead of returning false.
            val mapper = nameListProjectRepository.getNameListMapper(projectId)!!
            val (ids, subjectIds) = dbChangesToApi(accountId, jobId, mapper, localTags)

            // A failed fetch is logged and becomes null, which makes the sync return false below.
            val apiSubjects = try {
                gotPhotoManager.getJobSubjectsList(jobId, accountId)
            } catch (e: Exception) {
                Logger.d(e)
                null
            }

            // These checks run after the push, so local changes have already been sent, and
            // deleted rows removed, even when false is returned.
            if (localTags == null || localTags.size != ids.size) return@withContext false
            if (apiSubjects == null) return@withContext false

            // Re-read because the push step updated or deleted rows.
            val groupTags = nameListProjectRepository.getNameListsByGroup(projectId)
            apiChangesToDb(projectId, groupTags, apiSubjects, ids, mapper)
            subjectIds.forEach { sId ->
                if (apiSubjects.none { subject -> subject.subject["id"] == sId }) {
                    gotPhotoManager.deleteSubjectFromGotPhoto(
                        jobId,
                        accountId,
                        sId
                    )
                }
            }
            return@withContext true
        }
    }
}
