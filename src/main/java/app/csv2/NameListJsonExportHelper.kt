package app.csv2

import app.namelist3.NameListJsonContainer
import app.namelist3.NameListJsonFolder
import app.namelist3.NameListJsonTag
import entity.NameListProjectEntity
import entity.NameListTagEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Create a JSON string from the project
 */
class NameListJsonExportHelper() {

    private val gson : Gson = GsonBuilder()
            .setPrettyPrinting()
            .create()

    /**
     * Collects the export entries of the given entities, recursing once
     * per distinct second grouping.
     */
    private suspend fun createGroupingFolder(firstGrouping: String?, secondGrouping: String?, tagEntities: List<NameListTagEntity>)
    : List<NameListJsonContainer> {

        val result = mutableListOf<NameListJsonContainer>()

        // Any non-null second grouping marks the last level: a folder titled with it holds a tag
        // container for every entity.
        if(secondGrouping != null) {
            // this is a leaf
            // create a container with the tag set for every entity
            return listOf(NameListJsonContainer(nameListJsonFolder = NameListJsonFolder(secondGrouping, tagEntities.map{
                toExportEntry(it)
            })))
        }

        // Entities without a second grouping sit directly in the first grouping's folder.
        result.addAll(tagEntities.filter { it.secondGrouping == null }.map { toExportEntry(it) })

        /**
         * Split the entities by their second grouping
         */
        val secondGroupList = tagEntities.mapNotNull { it.secondGrouping }.distinct()

        for(g in secondGroupList) {
            val innerEntries = tagEntities.filter { it.secondGrouping == g }
            val group = createGroupingFolder(firstGrouping, g, innerEntries)
            result.addAll(group)
        }

        return result
    }


    /**
     * Called from generateJson
     */
    private suspend fun createProject(
        projectEntity: NameListProjectEntity,
        tagEntities: List<NameListTagEntity>?): NameListJsonContainer {

        val result = mutableListOf<NameListJsonContainer>()

        //group by 1st grouping
        if (tagEntities != null) {
            // Entities with a null first grouping sit directly under the root folder; the others go
            // into a folder per first grouping, then one per second grouping.
            result.addAll(tagEntities.filter { it.firstGrouping == null }.map { toExportEntry(it) })
            val firstGroupList = tagEntities.mapNotNull { it.firstGrouping }.distinct()

            for(group in firstGroupList) {
                val groupingInner = tagEntities.filter { it.firstGrouping == group }

                val firstGroup = createGroupingFolder(group, null, groupingInner)
                result.add(NameListJsonContainer(nameListJsonFolder = NameListJsonFolder(group, firstGroup)))

            }
        }


        return NameListJsonContainer(nameListJsonFolder = NameListJsonFolder(projectEntity.title, result))
    }


    /**
     * Called from createGroupingFolder to create a file name entry
     */
    private fun toExportEntry(t: NameListTagEntity): NameListJsonContainer {

        // For firstName "Ann" and lastName "Lee" this gives "Ann Lee"; a null lastName gives the
        // first name alone.
        val lastNamePart = if(t.lastName != null) "${t.firstName} ${t.lastName}" else t.firstName

        // The entity's code is written as the tag's code.
        return NameListJsonContainer(item = NameListJsonTag(lastNamePart, isDone = t.isDone, code = t.code))

    }

    suspend fun generateJson(projectEntity: NameListProjectEntity, tagEntities: List<NameListTagEntity>) : String {
        return withContext(Dispatchers.IO) {

            val json = createProject(projectEntity, tagEntities)

            val jsonString = gson.toJson(json).toString()

            return@withContext jsonString

        }
    }


}
