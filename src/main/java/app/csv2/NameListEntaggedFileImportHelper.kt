package app.csv2

import app.device.decode.PhotoTagMapper
import app.namelist3.NameListJsonContainer
import entity.NameListProjectEntity
import entity.NameListProjectEntity.ProjectOrigin
import entity.NameListTagEntity
import java.io.StringReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.gson.Gson

/**
 * Builds the project and its tag entities from an entaggedlist JSON export; every entity created
 * here gets the project id passed in.
 */
class NameListEntaggedFileImportHelper private constructor(
    private val projectSource: ProjectOrigin,
    private val externalSourceId: String,
    private val gson: Gson
) {

    class HelperBuilder(
        private val projectSource: ProjectOrigin,
        private val externalSourceId: String
    ) {

        fun build(): NameListEntaggedFileImportHelper {

            val gson = Gson()
            return NameListEntaggedFileImportHelper(projectSource, externalSourceId, gson)
        }


    }

    /**
     * Walks a container recursively: a tag becomes an entity, a folder passes
     * its title down to its children as the first or second grouping.
     */
    private fun collectEntries(
        collector: MutableList<NameListTagEntity>,
        projectId: Long,
        json: NameListJsonContainer,
        firstGrouping: String? = null,
        secondGrouping: String? = null

        ) {

        // A container is read as a tag when hasItem() is true, otherwise as a folder; the require
        // calls throw IllegalArgumentException when the matching field is null.
        if (json.hasItem()) {
            //this is a tag, create an entry and stop
            require(json.item != null)
            // A tag placed directly under the root folder gets both groupings null.
            val nle = PhotoTagMapper.createFromTag(json.item, projectId, firstGrouping, secondGrouping)
            collector.add(nle)
        } else {
            //otherwise it must be a folder
            require (json.nameListJsonFolder != null)
            val jsonFolder = json.nameListJsonFolder
            // Only two folder levels become groupings. A folder reached with both groupings
            // already set adds nothing, and its children are not visited.
            for (child in jsonFolder.nameListJsonContainers) {
                //recursive call
                if (firstGrouping == null) {
                    //we are grouping on first column
                    collectEntries(collector, projectId, child, jsonFolder.title, null)
                } else if (secondGrouping == null) {
                    //we are grouping on 2nd column
                    collectEntries(collector, projectId, child, firstGrouping, jsonFolder.title)
                }
            }
        }
    }

    suspend fun getNameListTagEntities(projectId: Long, json: String) : List<NameListTagEntity> =
        withContext(Dispatchers.IO){

            val result = ArrayList<NameListTagEntity>()

            val jsonResult = Gson().fromJson(json, NameListJsonContainer::class.java)

            // A root without a folder gives an empty list instead of an error.
            if(jsonResult.nameListJsonFolder == null) {
                // no root folder, nothing to import
                return@withContext result
            }


            // The root folder's title is not used as a grouping; the first nested folder's title
            // becomes the first grouping.
            for(child in jsonResult.nameListJsonFolder.nameListJsonContainers)
                collectEntries(result, projectId, child)

            return@withContext result
        }



    suspend fun getProjectEntity(json: String) : NameListProjectEntity =
        withContext(Dispatchers.IO){


            // Throws a NullPointerException below if the root folder or its title is missing,
            // unlike getNameListTagEntities.
            val jsonResult = gson.fromJson(StringReader(json), NameListJsonContainer::class.java)

            return@withContext NameListProjectEntity(
                projectSource.label,
                externalSourceId,
                jsonResult.nameListJsonFolder!!.title!!

            )

        }
}
