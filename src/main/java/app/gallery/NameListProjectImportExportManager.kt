/*
 * Moves name-list projects between the database and files. Export loads a project by id and picks
 * CSV or JSON by its source label. It then writes the project's rows into a file obtained from
 * EntaggedListFiles. Import reads a URI once, checks its file name and saves the content under
 * that name. A CSV is then mapped to tag entities with the project's stored mapper, while an
 * entaggedlist file creates a new project with its entities. GotPhoto helpers build projects and
 * entities from job subjects, and sync an existing project matched by job id.
 */
package app.gallery

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import com.opencsv.CSVWriterBuilder
import android.net.Uri
import app.csv2.GotPhotoSyncHelper
import app.csv2.NameListCSVExportHelper
import app.csv2.NameListCSVImportHelper
import app.csv2.NameListEntaggedFileImportHelper
import app.csv2.NameListJsonExportHelper
import app.csv2.EntaggedListFiles
import app.csv2.GotPhotoCsvMapper
import app.namelist3.NameListJsonContainer
import app.namelist3.NameListJsonFolder
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import com.jallalio.unleashed.exceptions.ProjectExportException
import entity.NameListMapper
import entity.NameListProjectEntity
import entity.NameListProjectEntity.ProjectOrigin
import entity.NameListTagEntity
import java.io.File
import java.io.FileWriter
import java.io.StringReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Holds no mutable state of its own, so every result depends on the injected repository and
 * helpers.
 */
class NameListProjectImportExportManager(
    private val fileManager: FileManager,
    private val nameListFileHelper: EntaggedListFiles,
    private val nameListJsonExportHelper: NameListJsonExportHelper,
    private val nameListCSVExportHelper: NameListCSVExportHelper,
    private val nameListGotPhotoImportHelper: GotPhotoCsvMapper,
    private val csvImportHelper: NameListCSVImportHelper,
    private val nameListProjectRepository: NameListProjectRepository,
    private val gotPhotoSyncHelper: GotPhotoSyncHelper,
) {

    /**
     * Export project to file.
     */
    suspend fun exportProject(projectId: Long): File = withContext(Dispatchers.IO) {
        val project = nameListProjectRepository.getProjectById(projectId)
        // When no project has this id, require throws IllegalArgumentException before any file is
        // touched.
        require(project != null)

        // CSV imports and GotPhoto projects export to CSV and JSON imports to JSON; any other
        // label fails with ProjectExportException wrapping an IllegalArgumentException.
        when (project.projectSource) {
            ProjectOrigin.ImportedOrigin.CsvImportOrigin.label, ProjectOrigin.GotPhotoOrigin.label -> {
                exportToCsvFromDatabase(project)
            }

            ProjectOrigin.ImportedOrigin.JsonImportOrigin.label -> {
                exportToJsonFromDatabase(project)
            }

            else -> {
                throw ProjectExportException(IllegalArgumentException())
            }
        }
    }

    private suspend fun exportToCsvFromDatabase(project: NameListProjectEntity): File =
        withContext(Dispatchers.IO) {
            // Name lists and the mapper are both looked up by the project's syncTimestamp, not its
            // id; a missing mapper makes the !! throw.
            val list = (nameListProjectRepository.getNameListsByGroup(project.syncTimestamp))
            val mapper = nameListProjectRepository.getNameListMapper(project.syncTimestamp)!!
            val rows = nameListCSVExportHelper.generateCsvRows(mapper, list)

            // GotPhoto projects are named from their title, so a title "Class 5A" gives "Class
            // 5A.csv"; imported CSV projects reuse externalProjectId unchanged.
            val fileName = if (project.projectSource == ProjectOrigin.GotPhotoOrigin.label) {
                project.title + ".csv"
            } else {
                project.externalProjectId
            }

            val csvFile = nameListFileHelper.getEntaggedListFile(fileName)
            // The mapper's delimiter is used so the file reads back with the same mapper; the
            // close below flushes the rows before the file is returned.
            val writer = CSVWriterBuilder(FileWriter(csvFile)).withSeparator(mapper.delimiter).build()
            rows.forEach { row ->
                writer.writeNext(row)
            }
            writer.close()

            return@withContext csvFile
        }

    private suspend fun exportToJsonFromDatabase(project: NameListProjectEntity): File =
        withContext(Dispatchers.IO) {
            // Uses the same syncTimestamp grouping as CSV export, and names the file after
            // externalProjectId.
            val entityList = (nameListProjectRepository.getNameListsByGroup(project.syncTimestamp))
            val json = nameListJsonExportHelper.generateJson(project, entityList)
            val entaggedFile = nameListFileHelper.getEntaggedListFile(project.externalProjectId)
            fileManager.saveToFile(entaggedFile, json)
            return@withContext entaggedFile
        }


    /**
     * Only delegates to GotPhotoCsvMapper; the project is returned, not stored.
     */
    fun buildNameListProject(subjectList: List<GotPhotoJobSubjectsListResponse>, jobId: String, syncInterval: Int): NameListProjectEntity {
        return nameListGotPhotoImportHelper.createProject(subjectList, jobId, syncInterval)
    }

    fun toNameListEntities(
        subjectList: List<GotPhotoJobSubjectsListResponse>,
        mapper: NameListMapper
    ): List<NameListTagEntity> {
        // The mapper's projectId is passed as the owner, so the entities belong to the mapper's
        // project.
        return nameListGotPhotoImportHelper.toEntities(
            mapper.projectId,
            subjectList,
            mapper
        )
    }

    suspend fun getColumnNames(firstLine: String, separator: Char): List<String> =
        withContext(Dispatchers.Default) {

            // Only the header line is parsed, and opencsv keeps quoted names whole: `a;"b;c"` with
            // ';' gives the columns a and b;c.
            val csvColumns = CSVReaderBuilder(StringReader(firstLine))
                .withCSVParser(
                    CSVParserBuilder()
                        .withSeparator(separator)
                        .build()
                )
                .build().readNext()

            csvColumns.toList()
        }

    suspend fun getColumnsRow(uri: Uri): String? {
        return withContext(Dispatchers.IO) {
            // Only the first line is read, the header that callers pass to getColumnNames; the
            // rest of the file is left unread.
            fileManager.bufferedReaderFromUri(uri) { bufferedReader ->
                bufferedReader.readLine()
            }
        }
    }

    suspend fun getNameListEntitiesFromCsv(
        projectId: Long,
        mapper: NameListMapper,
        csvColumnValueString: String,
        ignoreBlankRows: Boolean,
        loadImportedNameListTag: Boolean = true,
    ): Pair<List<NameListTagEntity>, Boolean> {
        return withContext(Dispatchers.IO) {
            // The helper takes loadImportedNameListTag before ignoreBlankRows, the reverse of this
            // method's parameters, so keep the order in mind when changing either.
            csvImportHelper.readNameListEntitiesFromCsv(
                projectId,
                mapper,
                csvColumnValueString,
                loadImportedNameListTag,
                ignoreBlankRows
            )
        }
    }

    suspend fun importFromStorage(
        uri: Uri,
        projectId: Long? = null,
        nameListEntities: List<NameListTagEntity>? = null
    ) {
        withContext(Dispatchers.IO) {
            Timber.d("Importing project from internal storage")
            fileManager.bufferedReaderFromUri(uri) { bufferedReader ->
                /* read the file name into File object */
                val fileName = fileManager.getFileName(uri)
                val file = nameListFileHelper.getEntaggedListFile(fileName)
                // If the File's name differs from the URI name, for example a name holding a path,
                // or is "." or "..", import stops before anything is written.
                if (file.name != fileName || file.name == "." || file.name == "..") {
                    throw IllegalArgumentException()
                }
                val fileExtension = file.extension

                // The whole content is read into memory once and handed to the importer, which
                // also writes it to disk.
                val content: String = bufferedReader.readText()

                // The match is case sensitive, so "list.CSV" is rejected with
                // IllegalArgumentException.
                when (fileExtension) {
                    "csv" -> importCsvFile(content, file, projectId, nameListEntities)
                    "entaggedlist" -> importEntaggedFile(content, file)
                    else -> throw IllegalArgumentException()
                }
            }
        }
    }

    private suspend fun importCsvFile(
        content: String,
        file: File,
        projectId: Long?,
        nameListEntities: List<NameListTagEntity>?
    ) {
        withContext(Dispatchers.IO) {
            Timber.d("Importing CSV project from internal storage")
            if (file.extension != "csv") throw IllegalArgumentException()

            // CSV import needs projectId, and a null makes the !! throw; with no stored mapper it
            // only logs and returns, saving nothing.
            if (!nameListProjectRepository.isCSVMapperExist(projectId!!)) {
                Timber.e("Mapper for projectID $projectId not found")
                return@withContext
            }

            val mapper = nameListProjectRepository.getNameListMapper(projectId)!!
            // The file is saved before the entities are parsed, so a parse failure leaves the file
            // on disk with no rows in the database.
            fileManager.saveToFile(file, content)

            /* If nameListEntities is null, read them from the csv content */
            val entities = nameListEntities
                ?: csvImportHelper.readNameListEntitiesFromCsv(
                    projectId,
                    mapper,
                    content,
                    ignoreOptionalColumn = false
                ).first
            // Each entity is inserted separately, and no duplicate check is done here.
            entities.forEach { entity ->
                nameListProjectRepository.insertNameList(entity)
            }
        }
    }

    private suspend fun importEntaggedFile(content: String, file: File) {
        withContext(Dispatchers.IO) {
            Timber.d("Importing project from internal storage")
            if (file.extension != "entaggedlist") throw IllegalArgumentException()

            fileManager.saveToFile(file, content)
            // An entaggedlist file always creates a JSON-import project named after the file.
            val entaggedFileImportHelper =
                NameListEntaggedFileImportHelper.HelperBuilder(
                    ProjectOrigin.ImportedOrigin.JsonImportOrigin,
                    file.name
                )
                .build()

            val project = entaggedFileImportHelper.getProjectEntity(content)
            // The project must be inserted first, because its new id links the tag entities parsed
            // next.
            val projectId = nameListProjectRepository.insertProject(project)
            val nameListEntities =
                entaggedFileImportHelper.getNameListTagEntities(projectId, content)
            nameListEntities.forEach { entity ->
                nameListProjectRepository.insertNameList(entity)
            }
        }
    }

    /**
     * Syncs the project of the given GotPhoto job with GotPhoto, using the session's access token;
     * returns false if no such project exists.
     */
    suspend fun syncWithGotPhoto(jobId: String, accessToken: String): Boolean {
        return withContext(Dispatchers.IO) {
            // Projects are matched by their job id. If none matches, this returns false and sync is
            // never called.
            val  project = (nameListProjectRepository.getProjectByName(jobId)) ?: return@withContext false
            // let { true } discards the helper's result, so any sync that returns reports true;
            // exceptions from the helper reach the caller.
            return@withContext gotPhotoSyncHelper.syncWithGotPhoto(jobId, accessToken, project).let { true }
        }
    }


    /** The project's entaggedlist file in the projects folder. */
    fun getProjectFileHandler(projectName: String): File = nameListFileHelper.getEntaggedListFile(projectName)

    /** The root folder stored in the project's file; null when the file is missing or unreadable. */
    suspend fun getNameListFile(file: File): NameListJsonFolder? = withContext(Dispatchers.IO) {
        if (!file.exists()) return@withContext null
        try {
            // Gson yields null for empty content, hence the ?.; only JsonParseException is caught,
            // and other exceptions reach the caller.
            Gson().fromJson(fileManager.readFileContent(file), NameListJsonContainer::class.java)?.nameListJsonFolder
        } catch (e: JsonParseException) {
            Timber.e(e, "Unreadable project file ${file.name}")
            null
        }
    }

    companion object
}
