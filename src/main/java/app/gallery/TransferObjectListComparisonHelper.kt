package app.gallery

import app.camera.settings.retry
import app.camera3.ProtocolContainer
import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferPayloadContainer
import app.csv2.ImageMetadataHelper
import app.device.decode.TransferMapper
import app.settings2.ResourceKey
import app.slice.Slice
import app.unleashed.Unleashed
import entity.ImageMetadataEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeoutException
import app.logging.Logger

/**
 * Matches the object ids reported by the camera against stored entities by comparing image
 * metadata, because a camera object id and the stored objectId for the same image can differ.
 */
class TransferObjectListComparisonHelper(
    private val metadataHelper: ImageMetadataHelper,
) {

    companion object {

        const val BATCH_SIZE = 8
    }

    /**
     * Sorting stored entities by objectId lets performBeforeComparisonChecks take last() as the
     * highest stored id.
     */
    private object IdComparator: Comparator<ImageMetadataEntity> {
        override fun compare(a: ImageMetadataEntity, b: ImageMetadataEntity): Int {
            return compareValues(a.objectId, b.objectId)
        }
    }

    sealed class ComparisonResult {

        object Idle: ComparisonResult()

        class Differences(
            // The current ids in the camera which are not yet stored in the app.
            val newObjectIds: List<Int>,

            // The already stored entities in the app, but not anymore in the camera.
            val outDatedEntities: List<ImageMetadataEntity>
        ): ComparisonResult()

        class Failure(val exception: Exception): ComparisonResult()
    }

    /**
     * Compares the objectids with what we've already stored in the database.
     * Emits [ComparisonResult.Idle] first, then either [ComparisonResult.Differences]
     * or, when the comparison fails, [ComparisonResult.Failure].
     */
    suspend fun compareReceivedObjectListWithDB(
        unleashed: Unleashed,
        backendServerUrl: String,
        receivedObjectIds: List<Int>,
        storedDatabaseEntities: List<ImageMetadataEntity>
    ) = flow<ComparisonResult> {

        // Idle always comes first, so collectors see it before any Differences or Failure.
        emit(ComparisonResult.Idle)

        // Cache of the metadata requests, so each object id is requested only once.
        val requestMetadataCache = mutableMapOf<Int, TransferImageMetadataContainer>()

        // The received (camera) object ids, sorted ascending.
        val mutableReceivedObjectIds = receivedObjectIds.sorted().toMutableList()
        // Provides the matched object id between the ObjectId provided by the camera, and the ObjectId in the app db.
        // A value of -1 means the camera object is not stored in the app.
        val matchedObjectIds = mutableReceivedObjectIds.associateWith<Int, Int?> { null }.toMutableMap()
        // The stored database entities, sorted by object id.
        val mutableStoredDatabaseEntities = storedDatabaseEntities.sortedWith(IdComparator).toMutableList()

        // Use the mutable elements! defined above.
        performBeforeComparisonChecks(
            receivedObjectIds = mutableReceivedObjectIds,
            storedDatabaseEntities = mutableStoredDatabaseEntities,
            matchedObjectIds = matchedObjectIds,
        ).takeIf { it }?.let {
            // The lists passed on here may already be shorter than the originals, since ids above
            // the highest stored objectId are removed during the checks.
            try {
                performCompare(
                    unleashed = unleashed,
                    backendServerUrl = backendServerUrl,
                    receivedObjectIds = mutableReceivedObjectIds,
                    storedDatabaseEntities = mutableStoredDatabaseEntities,
                    matchedObjectIds = matchedObjectIds,
                    requestMetadataCache = requestMetadataCache
                )
            } catch (e: Exception) {
                emit(ComparisonResult.Failure(e))
                // Ends the flow so no Differences follows a Failure.
                return@flow
            }
            emit(buildDifferences(mutableStoredDatabaseEntities, matchedObjectIds))
        } ?: run { // No comparison needed, the differences can be generated right away.
            // Covers the cases where either list is empty, and those needing no camera requests.
            emit(buildDifferences(mutableStoredDatabaseEntities, matchedObjectIds))
        }
    }

    /**
     * Generates a differences result. The difference between the remote entities and the stored database entities.
     */
    private fun buildDifferences(
        storedDatabaseEntities: List<ImageMetadataEntity>,
        matchedObjectIds: Map<Int, Int?>
    ): ComparisonResult.Differences {
        // The already stored in app database ids which could not be retrieved from the camera anymore.
        // We will create a list of key,value pairs in which the key equals objectId as in the app.
        // and the value is set on a boolean expressing found status, by default not found.
        val storedDatabaseObjectIds = storedDatabaseEntities.associate { it.objectId to false }.toMutableMap()
        // The received object ids which were not found in the database.
        val newObjectIds = mutableListOf<Int>()
        // Checks which app object ids were not discoverd on the camera.
        // And which were not discoverd on the app.
        matchedObjectIds.forEach {
            // -1 marks a camera id with no stored match; any other value is the stored objectId it
            // matched.
            it.value?.let { id ->
                if (id == -1) {
                    newObjectIds.add(it.key)
                } else {
                    // Entries never set to true here become the outdated entities.
                    storedDatabaseObjectIds[id] = true
                }
            } ?: run {
                Logger.warn("null value at matchedObjectIds map!! (${it.key},${it.value})")
            }
        }
        // The entities requested from the db that could not be discovered on the camera.
        val outdatedEntities = storedDatabaseObjectIds.filter { !it.value }.keys.map { key ->
            storedDatabaseEntities.first { it.objectId == key }
        }.toList()
        return ComparisonResult.Differences(newObjectIds, outdatedEntities)
    }

    /**
     * Used as the filter for requestWithTimeout, so only a completed transfer at 100% that carries
     * image metadata for this object id counts as the response.
     */
    private fun matchesInlineMetadata(container: ProtocolContainer?, objectId: Int): Boolean {
        // Any other container means no response for this request has arrived yet.
        if(container == null || container !is TransferPayloadContainer) return false

        // When no metadata is arrived, it could still be that the stream hasn't been completed yet...
        if(container.info !is TransferImageMetadataContainer ||
            container.percentage != 100 || !container.isCompleted()) return false

        // Only if the request ids match, the response container is a valid response for the metadata request.
        return container.getInfoObjectId() != null && container.getInfoObjectId() == objectId
    }

    /**
     * Requests the metadata of the given object id from the camera.
     *
     * Throws a [TimeoutException] when no metadata arrived in time.
     */
    private suspend fun makeInlineMetadataRequest(
        unleashed: Unleashed,
        objectId: Int,
    ): TransferImageMetadataContainer {
        val requestTree = TransferMapper.createCharacteristic(id = objectId, 0, 0)
        // The answer arrives in the transfer payload container.
        val resourceKey = ResourceKey.PayloadKey.Payload
        // A null response or one without image metadata ends in a TimeoutException.
        val response = unleashed.makeInlineRequest<TransferPayloadContainer>(
            request = requestTree,
            containerType = resourceKey,
            timeoutCount = 20_000,
        ) { container ->
            matchesInlineMetadata(container, objectId)
        }
        // No metadata within the timeout.
        return response?.info as? TransferImageMetadataContainer
            ?: throw TimeoutException("Didn't received the metadata in time")
    }

    /**
     * Check before running the comparison of the receivedObjectIds (from remote) and the
     * storedDatabaseEntities (from app). Returns false when it does not
     * need to run any further in order to have the comparison done, which is whenever
     * either list is empty.
     * If both lists have elements, this means we do have to compare each element.
     *
     * We must set each remotely received object id that is greater then the highest number in the
     * DB. to -1
     */
    private suspend fun performBeforeComparisonChecks(
        receivedObjectIds: MutableList<Int>,
        storedDatabaseEntities: MutableList<ImageMetadataEntity>,
        matchedObjectIds: MutableMap<Int, Int?>
    ): Boolean = withContext(Dispatchers.Default) {
        // When there is nothing stored and nothing received, no further action required.
        if(receivedObjectIds.isEmpty() && storedDatabaseEntities.isEmpty()) {
            return@withContext false
        }

        // When nothing is received, but still something is stored.
        if (receivedObjectIds.isEmpty() && storedDatabaseEntities.isNotEmpty()) {
            // The match map stays empty, so every stored entity ends up outdated.
            return@withContext false
        }

        // When something is received, but nothing is stored, every received object is new.
        if(receivedObjectIds.isNotEmpty() && storedDatabaseEntities.isEmpty()) {
            // Every received id is marked new without any metadata request.
            matchedObjectIds.replaceAll { _, _ -> -1 }

            return@withContext false
        }

        // Check for last item in the received object IDs whether or not the last index is greater..
        // .. every value above that, we need to add to the result Difference...
        val lastId = storedDatabaseEntities.last().objectId
        // Both lists are sorted ascending, so comparing the last elements compares the maxima. For
        // example, with highest stored id 40 and received [12, 41, 45], 41 and 45 become -1 and
        // only [12] is left to compare.
        if (receivedObjectIds.last() > lastId) {
            // Get all of them and add.
            val ids = receivedObjectIds.filter { it > lastId }
            ids.forEach {
                matchedObjectIds[it] = -1
                receivedObjectIds.remove(it) // Make sure to remove this item to not let it get into the range of the linear metadata fetch operation.
            }
        }

        // True even when every received id was removed above; performCompare then gets an empty
        // range and does nothing.
        return@withContext true
    }

    /**
     * Assumes camera ids and stored entities appear in the same order. After each first match, a
     * binary search finds how long the run continues at the same index offset. Example: received
     * [3,4,5,6,7], id 3 matches stored index 2 (depth 2). Mid index 2 (id 5) matches stored index
     * 4, span 2, so the search goes right. Index 3 (id 6) matches index 5, so it goes right again.
     * Id 7 has no match, so the end becomes 4. Camera indices 0..3 then map to stored indices
     * 2..5.
     */
    private suspend fun performCompare(
        unleashed: Unleashed,
        backendServerUrl: String,
        receivedObjectIds: List<Int>,
        storedDatabaseEntities: MutableList<ImageMetadataEntity>,
        matchedObjectIds: MutableMap<Int, Int?>,
        requestMetadataCache: MutableMap<Int, TransferImageMetadataContainer>
    ) {
        // Find the first received id in the database with a linear search, then use a binary search
        // to find how far the following ids match the stored entities in the same order.
        var receivedObjectIdRange = Slice(0, receivedObjectIds.size)
        // Every pass moves the start forward by at least one, so the loop ends.
        while (!receivedObjectIdRange.isEmpty()) {
            val nextExpectedCameraId = receivedObjectIds[receivedObjectIdRange.startIndex]

            // Get the metadata first..
            val metadata = requestMetadata(unleashed, nextExpectedCameraId, requestMetadataCache)
            val metadataIndex = storedDatabaseEntities.indexOfFirst {
                metadataHelper.isMatchingMetadata(
                    camera = backendServerUrl,
                    imageMetadataEntity = it,
                    metaData = metadata,
                    checkFileType = true
                )
            }

            // The id is new; skip it and try the next one as a fresh first match.
            if (metadataIndex == -1) {
                // Couldn't get the offset index, so this object is
                // not known in the app yet.
                matchedObjectIds[nextExpectedCameraId] = -1

                // Next we need to increment the start index of this range.
                // with one so we can assume to get the next id..
                receivedObjectIdRange = receivedObjectIdRange.withStartIndex(
                    // Use the current start, but chop off that value + 1 from
                    // the camera ids..
                    receivedObjectIdRange.startIndex + 1
                )
                continue
            }

            // Now we can assume we have matched the (linear)test of the metadata and therefore also have the ObjectId.
            val storedObjectId = storedDatabaseEntities[metadataIndex].objectId
            // This first match is later also the anchor for the positional mapping.
            matchedObjectIds[nextExpectedCameraId] = storedObjectId

            // Perform a binary search between the range of camera ids and the stored ids in the database.
            // This way we can identify the highest possible region in which all items
            // of the camera are already stored..
            // Once this is found we can mark that region up to the break out of the binary search as..
            // ...'Stored objects', while keeping track of which
            // camera ObjectId maps to which local ObjectId.
            var cameraRange = receivedObjectIdRange.withStartIndex(
                // Use the current start, but chop off that value + 1 from
                // the camera ids..
                receivedObjectIdRange.startIndex + 1
            )
            // Offset between the stored index and the camera index of the first match. Later
            // matches at this same offset are taken to be part of one continuous run.
            val depth = metadataIndex - receivedObjectIdRange.startIndex
            // The cameraRange is kept updated with each respective itteration of the binary search.
            while (!cameraRange.isEmpty()) {
                // Get the metadata for this mid value.
                val midIndexCam = (cameraRange.startIndex + cameraRange.endIndex - 1) / 2
                // endIndex is exclusive (as Slice(0, size) implies), so the mid is taken from the
                // inclusive range. For example, start 3 and end 8 give index 5.
                val midIdCam = receivedObjectIds[midIndexCam]
                val midMetadata = requestMetadata(unleashed, midIdCam, requestMetadataCache)

                // Perform a linear search...
                val midIndexDB = storedDatabaseEntities.indexOfFirst {
                    metadataHelper.isMatchingMetadata(
                        camera = backendServerUrl,
                        imageMetadataEntity = it,
                        metaData = midMetadata,
                        checkFileType = true
                    )
                }
                // indexOfFirst will only return -1 whenever the argument is not found in the collection.
                if (midIndexDB == -1) {
                    // Not found, we can assume here the binary search should be expended to the left.
                    matchedObjectIds[midIdCam] = -1
                    // Expand the range to be between the next left middle, by setting the current midIndex
                    // as the new endIndex
                    cameraRange = cameraRange.withEndIndex(midIndexCam)
                    // The mid index becomes the exclusive end, so the range shrinks every time.
                    continue
                }

                // Only if we can get the first occurence for the search, expect that the metadata is already store in the database..
                // Mark this object id..
                val midStoredObjectId = storedDatabaseEntities[midIndexDB].objectId
                // A match at a different offset still records its own id, but it ends the run at
                // this mid.
                matchedObjectIds[midIdCam] = midStoredObjectId

                // Now that we have the total items stored until this point in database and camera,
                // we need to make to check what the span is between them..
                // And whether or not this span consists of the same worth of elements as in camera..
                val span = midIndexDB - midIndexCam

                // When the span differs from our depth.. the perfect match is to the left..
                if (span != depth) {
                    // Set the end to this mid index..
                    cameraRange = cameraRange.withEndIndex(midIndexCam)
                } else {
                    // Matched: continue in the right half, past the mid index.
                    cameraRange = cameraRange.withStartIndex(midIndexCam + 1)
                }
            }

            // All camera ids from the range start up to the final start index of the binary search
            // match the stored entities in the same order, starting at the first match.
            val cameraEntriesBefore = (receivedObjectIdRange.startIndex until cameraRange.startIndex).toList()
            // Never null here, because it was set to the first match's objectId above.
            val firstStoredObjectId = matchedObjectIds[nextExpectedCameraId]!!
            val firstStoredIndex = storedDatabaseEntities.indexOfFirst { it.objectId == firstStoredObjectId }
            // Never empty: cameraRange started one past the range start, so at least the first
            // match is included and last() below is safe.
            cameraEntriesBefore.forEachIndexed { index, _ ->
                val cameraId = receivedObjectIds[receivedObjectIdRange.startIndex + index]
                // Use the indexes that have been discovered to match on above level, use them to read from the database..
                // and therefore preserve the relation between cameraId <-> localId
                val databaseId = storedDatabaseEntities[firstStoredIndex + index].objectId
                // Overwrites ids the binary search set inside the run with the positional stored
                // id.
                matchedObjectIds[cameraId] = databaseId
            }

            // Continue after the last object id that has been compared.
            receivedObjectIdRange = receivedObjectIdRange.withStartIndex(cameraEntriesBefore.last() + 1)
        }
    }

    private suspend fun requestMetadata(
        unleashed: Unleashed,
        id: Int,
        cache: MutableMap<Int, TransferImageMetadataContainer>
    ): TransferImageMetadataContainer {
        // Ids are requested again when the outer loop restarts at a mid that the binary search
        // already fetched, so a cache hit avoids a second camera request.
        cache[id]?.let {
            return it
        }

        // When retry gives up, the exception propagates and nothing is cached;
        // compareReceivedObjectListWithDB turns it into a Failure.
        val metadata = retry(times = 2) {
            makeInlineMetadataRequest(unleashed, id)
        }
        cache[id] = metadata
        return metadata
    }
}
