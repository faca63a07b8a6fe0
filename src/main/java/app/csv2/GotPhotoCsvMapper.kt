package app.csv2

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import app.camera.settings.JsonMapTypeToken
import app.device.decode.PhotoTagMapper
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import entity.NameListMapper
import entity.NameListMapper.MapperType
import entity.NameListProjectEntity
import entity.NameListProjectEntity.ProjectOrigin
import entity.NameListTagEntity
import java.io.StringReader
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Make a CSV from gotPhoto person list
 * GotPhoto subject data is in JSON format, so we have to map the
 * JSON names to the CSvREader paradigm
 *
 */
class GotPhotoCsvMapper {



    private val gson : Gson = GsonBuilder()
            .serializeNulls()
            .create()

    companion object




    /**
     * Create a mapper for subjectList group or
     * just for the list if no group
     *
     * @param projectId Id of the project being created
     * @param subjectListMap JobSubjectsListResponse contains both data in subject Map
     * @param firstGrouping First grouping column
     * @param secondGrouping second grouping column, null allowed
     *
     *
     */
    fun createMapper(projectId: Long,
                     subjectListMap: List<GotPhotoJobSubjectsListResponse>,
                     firstGrouping: String?,
                     secondGrouping: String?) : NameListMapper {

        // The keys of the first subject come first and "barcode" is appended last, so codeIndex is
        // always the last index.
        val headerList = getHeaderColumns(subjectListMap)
        // Every column is quoted, e.g. first_name, last_name gives
        // "first_name","last_name","barcode".
        val header = headerList.joinToString(",") { "\"$it\"" }
        val mapper = MapperType.GOTPHOTO_JSON.format

        // indices
        val codeIndex = headerList.indexOf("barcode")
        // These stay -1 when the column is absent, while the grouping indices below become null.
        val lastNameIndex = headerList.indexOf("last_name")
        val firstNameIndex = headerList.indexOf("first_name")

        //grouping columns, null when not found
        val firstGroupingIndex = firstGrouping?.let {
            // A grouping name not found in the headers gives a null index, but firstGroup and
            // secondGroup still keep the requested name.
            headerList.indexOf(it).let { index ->
                when {
                    index > -1 -> index
                    else -> null
                }

            }
        }
        val secondGroupingIndex = secondGrouping?.let {
            headerList.indexOf(it).let { index ->
                when {
                    index > -1 -> index
                    else -> null
                }

            }
        }


        return NameListMapper(
            projectId = projectId,
            firstNameIndex = firstNameIndex,
            lastNameIndex = lastNameIndex,
            firstGroupingIndex = firstGroupingIndex,
            secondGroupingIndex = secondGroupingIndex,
            firstGroup = firstGrouping,
            secondGroup = secondGrouping,
            codeIndex = codeIndex,
            headers = header,
            mapperType = mapper,
            delimiter = ','
        )
    }

    fun toColumnMap(nameListTagEntity: NameListTagEntity,
                    projectMapper: NameListMapper): Map<String, String> {
        val columns = MapperCsvParser.getColumns(projectMapper)
        val parser =  CSVReaderBuilder(StringReader(nameListTagEntity.rawData))
            .withCSVParser(CSVParserBuilder().withSeparator(projectMapper.delimiter).build()).build()
        val values = parser.readNext()
        // zip stops at the shorter list, so surplus values or columns are dropped without error.
        return columns.zip(values.toList()).toMap()
    }


    /**
     * Create a list of entities from the GotPhoto Json download
     */
    fun toEntities(projectId: Long,
                   subjectList: List<GotPhotoJobSubjectsListResponse>,
                   mapperEntity: NameListMapper
                   )
    : List<NameListTagEntity> {
        // The entities keep the order of subjectList.
        return List(subjectList.size) { index ->
            val subjectListItem = subjectList[index]
            PhotoTagMapper.createPerson(projectId, mapperEntity, subjectListItem)
        }
    }

    fun toEntity(projectId: Long,
                 response: GotPhotoJobSubjectsListResponse,
                 mapperEntity: NameListMapper) : NameListTagEntity {
        return PhotoTagMapper.createPerson(projectId, mapperEntity, response)
    }


    fun getHeaderColumns(subjectList: List<GotPhotoJobSubjectsListResponse>): List<String> {
        val jsonMap = subjectList.firstOrNull()?.subject
        val subjectJson = gson.toJson(jsonMap)
        val subjectDataMap = gson.fromJson<Map<String, String>>(subjectJson, JsonMapTypeToken().type)
        val headers = subjectDataMap?.keys?.toMutableList() ?: mutableListOf()
        //add the barcode
        headers.add("barcode")
        return headers
    }



    fun createProject(subjectList: List<GotPhotoJobSubjectsListResponse>,
                      jobId: String,
                      syncInterval: Int
    ) : NameListProjectEntity {
        // the project name is associated with the job

        val job = subjectList.firstOrNull()?.job
        // An empty list or a missing job gives the title "UNKNOWN".
        val jobName = job?.name ?: "UNKNOWN"

        return NameListProjectEntity(
            projectSource = ProjectOrigin.GotPhotoOrigin.label,
            externalProjectId = jobId,
            title = jobName,
            gotPhotoSyncInterval = syncInterval
        )

    }


}
