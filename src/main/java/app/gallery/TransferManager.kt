/*
 * Drives image and object-list transfers from one camera over an Unleashed connection, one request
 * at a time. User fetch and delete requests go to a high-priority queue, and object-list syncs
 * fill a low-priority queue. runTransferPayloadQueue peeks the head of the chosen queue, records
 * it as the expected object, arms a 10-second timeout and sends the command. Payloads enter
 * through onPayloadReceived, and only a final or cancelled answer for the expected object, or a
 * timeout, polls that head and runs the queue again. transferOngoing, the expected object and the
 * sync state are shared by these paths and gate each other, and results leave through the
 * sync-state and event flows.
 */
package app.gallery

import app.camera.settings.ShootMode
import app.camera.settings.bytesToInt
import app.camera.settings.unsignedByteValue
import app.camera3.AppStateContainer
import app.camera3.CameraSettingContainer
import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferObjectListChangedMetadataContainer
import app.camera3.TransferObjectListChangedMetadataContainer.Operation.ADD
import app.camera3.TransferObjectListChangedMetadataContainer.Operation.DELETE
import app.camera3.TransferObjectListMetadataContainer
import app.camera3.TransferPayloadContainer
import app.device.decode.TransferMapper
import app.logging.Logger
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.ResourceKey.PayloadKey
import app.settings2.ResourceKey.SystemActionKey
import entity.ImageMetadataEntity
import app.storage.localsource.ImageMetadataLocalSource
import table.EncodingTableManager
import app.unleashed.Unleashed
import app.unleashed.UnleashedDevice
import com.jallalio.unleashed.exceptions.FileTypeNotSupportedException
import com.jallalio.unleashed.exceptions.GallerySyncFailException
import com.jallalio.unleashed.exceptions.PayloadWithoutFileException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import app.camera3.ProtocolContainer
import kotlinx.coroutines.flow.FlowCollector


/**
 * One instance serves one camera string; every event it emits carries that string, and stored
 * metadata is loaded for it alone.
 */
class TransferManager(
    private val camera: String,
    private val unleashed: Unleashed,
    private var imageMetadataLocalSource: ImageMetadataLocalSource,
    private val transferObjectListComparisonHelper: TransferObjectListComparisonHelper,
    private val appStateManager: AppStateManager,
    private val tableManager: EncodingTableManager,
    private val appModeManager: AppModeManager
) {

    /**
     * Last comparison result from a sync; runTransferPayloadQueue subtracts the low-priority queue
     * size from its newObjectIds count to report how many items are done.
     */
    private var pendingComparison: TransferObjectListComparisonHelper.ComparisonResult.Differences? = null
    /**
     * Set when requestImageList is called while transferOngoing is true; runTransferPayloadQueue
     * issues the list request once nothing is in flight, and requestImageList clears it when it
     * actually sends.
     */
    private var delayedSyncRequested = false // to handle object list request while transfer is ongoing

    /**
     * The request last sent, whose answer is awaited; image payloads for any other objectId are
     * ignored. The Boolean picks the queue whose head is polled when that answer or its timeout
     * arrives.
     */
    private var expectedObject: Pair<Int, Boolean>? = null // transfer obectId & if req is in high priority queue
    /**
     * Each re-arm cancels the stored task before storing the new one.
     */
    private var unleashedRequestTimeout:TimerTask? = null
    /**
     * Position in the failure ladder of handleObjectListFailure: 0 none, 1 after the first
     * failure, 2 after the reboot. A nonzero value also lets requestImageList skip its
     * ongoing-sync check.
     */
    private var retryCount = 0

    /**
     * Serializes runTransferPayloadQueue so two callers cannot both pick and send a request;
     * kotlinx Mutex is not reentrant, so nothing run under it may call runTransferPayloadQueue
     * again.
     */
    private val transferMutex = Mutex()
    private val expectedObjectMutex = Mutex()
    private val timeoutMutex = Mutex()


    /**
     * True while a request or a multi-part payload is in flight; runTransferPayloadQueue refuses
     * to send and requestImageList defers while it is set.
     */
    private val transferOngoing: AtomicBoolean = AtomicBoolean(false)
    /** Re-arms the request timeout on each part of a payload, on one thread for all parts. */
    private val payloadTimeoutTimer = Timer(true)
    /**
     * Set by cancelTransferOf when the in-flight object is cancelled, so the next cancelled image
     * payload is reported as CanceledByUser instead of Failed; that payload clears it.
     */
    private var pendingCancel = false

    /**
     * Cleared whenever a new comparison is enqueued or gallery mode has to be switched on.
     */
    private val lowPriorityQueue =
        ConcurrentLinkedQueue<TransferRequestHolder>() // transfer all & sync update
    /**
     * Always served before the low-priority queue.
     */
    private val highPriorityQueue =
        ConcurrentLinkedQueue<TransferRequestHolder>() // user requests

    /**
     * Starts at Idle; Comparing blocks the queue runner, and any state other than Idle or Failed
     * makes a first-attempt requestImageList refuse.
     */
    private val syncStateFlow = MutableStateFlow<SyncState>(SyncState.Idle)
    /**
     * No replay and no buffer, so emit suspends until every active collector has taken the event,
     * and an event emitted with no collector is dropped.
     */
    private val eventFlow = MutableSharedFlow<TransferEvent>()


    /**
     * A missing or differently typed container counts as not ready; the result only decides
     * whether the device is asked to refresh its state.
     */
    private fun isConnectionReady(): Boolean {
        val appStateContainer = unleashed.getContainer(AppStateContainer.appStateType) as? AppStateContainer
        return appStateContainer?.appState == 4
    }

    /**
     * A missing container or value yields false.
     */
    private fun isGalleryModeOn(): Boolean {
        val currentAppMode =
            (unleashed.getContainer(CameraSettingKey.AppMode) as? CameraSettingContainer)?.currentValue
        return currentAppMode?.valueCode == ShootMode.Gallery.code
    }

    /**
     * Published by getSyncState: Requesting and Receiving around the list request, Comparing
     * during the match against stored metadata, ObjectListChanged and Progress while new ids are
     * served, Failed for the retry ladder, and Idle when done.
     */
    sealed class SyncState {
        object Comparing : SyncState()
        class ObjectListChanged(
            val newObjectIds: List<Int>,
            val outDatedEntities: List<ImageMetadataEntity>
        ) : SyncState()

        class Failed(val exception: GallerySyncFailException) : SyncState()
        class Progress(val processed: Int, val remaining: Int) : SyncState()
        object Requesting : SyncState()
        object Receiving : SyncState()
        object Idle : SyncState()
    }

    /**
     * Failed carries fileName and quality as null when raised by a timeout, which has no payload
     * to read them from.
     */
    sealed class TransferEvent {
        data class DeletedOnCamera(val camera: String, val objectId: Int) : TransferEvent()
        data class Fetched(
            val camera: String, val transferPayloadContainer: TransferPayloadContainer
        ) : TransferEvent()

        data class CanceledByUser(val objectId: Int) : TransferEvent()
        data class RemovedFromQueue(val objectId: Int) : TransferEvent()
        data class Queued(val objectId: Int) : TransferEvent()
        data class Requesting(val objectId: Int) : TransferEvent()
        data class Failed(
            val objectId: Int,
            val fileName: String?,
            val quality: Int?,
            val exception: Exception
        ) : TransferEvent()

        data class Fetching(val payloadContainer: TransferPayloadContainer) : TransferEvent()
    }

    /**
     * Replaces any queued sync work with one request per new id, so ids added earlier by an ADD
     * notification are dropped; the comparison is kept for progress counts before the runner
     * starts.
     */
    private suspend fun enqueueObjectList(obtainedObjectIdList: TransferObjectListComparisonHelper.ComparisonResult.Differences) {
        pendingComparison = obtainedObjectIdList

        lowPriorityQueue.clear()
        lowPriorityQueue.addAll(obtainedObjectIdList.newObjectIds.map {
            TransferRequestHolder(
                it,
                1,
                0
            )
        })

        runTransferPayloadQueue()
    }

    /**
     * Groups the unsigned byte values in fours and combines each group with bytesToInt into one
     * id; 8 bytes give 2 ids, and an empty array gives an empty list.
     */
    private fun toObjectIdList(byteArray: ByteArray): List<Int> {
        return byteArray.map {
            it.unsignedByteValue()
        }.chunked(4).map {
            it.bytesToInt()
        }
    }

    /**
     * Handles one part of an image transfer. Only parts for the expected object count; each live
     * part re-arms the timeout, and a final or cancelled part ends the request, removes its queue
     * head and runs the next one.
     */
    private suspend fun receivedImagePayload(payload: TransferPayloadContainer) {
        val metadataPayload = payload.info as? TransferImageMetadataContainer ?: return

        // Updated before the expected-object check, so a part for another object also sets or
        // clears the busy flag.
        transferOngoing.set(!payload.isCompleted() && !payload.isCancelled())

        val expectedObject = getExpectedObject()
        val expectedObjectId = expectedObject?.first ?: return
        val isExpectedObjectFromHighPrioQueue = expectedObject.second

        // For a part of another object nothing else happens: the timeout stays armed and the queue
        // is untouched.
        if (payload.getInfoObjectId() != expectedObjectId) {
            return
        }

        // Re-arming on every part means a long transfer only times out when the gap between two
        // parts exceeds 10 000 ms, not when the whole transfer does.
        getUnleashedRequestTimeout()?.cancel()
        if (!payload.isCompleted() && !payload.isCancelled()) {
            val timeoutTask = TimeoutTimerTask(this, expectedObjectId, isExpectedObjectFromHighPrioQueue)
            payloadTimeoutTimer.schedule(timeoutTask, 10000)
            setUnleashedRequestTimeout(timeoutTask)
        }

        if (payload.isCancelled() && pendingCancel) {
            pendingCancel = false
            eventFlow.emit(TransferEvent.CanceledByUser(expectedObjectId))
            getQueue(isExpectedObjectFromHighPrioQueue).poll()
            runTransferPayloadQueue()
            return
        }

        // Any other cancellation is a failure; the message records the connection state and
        // gallery mode at that moment.
        if (payload.isCancelled()) {
            eventFlow.emit(
                TransferEvent.Failed(
                    expectedObjectId,
                    metadataPayload.fileName,
                    metadataPayload.imageType,
                    CancellationException("Transfer is canceled for $expectedObjectId, unleashedConnectionState:${unleashed.getConnectionState()}, isGalleryOn ${isGalleryModeOn()}")
                )
            )
            getQueue(isExpectedObjectFromHighPrioQueue).poll()
            runTransferPayloadQueue()
            return
        }

        if (payload.isCompleted()) {
            // A completed payload of size 0 with image type 15 is reported as deleted on the
            // camera rather than as a failed fetch.
            if (metadataPayload.payloadSize == 0 && metadataPayload.imageType == 15) {
                eventFlow.emit(
                    TransferEvent.DeletedOnCamera(
                        camera, metadataPayload.objectId
                    )
                )
            } else if (metadataPayload.payloadSize != 0 && payload.file != null) {
                // A nonzero size with a file attached is the success case.
                eventFlow.emit(
                    TransferEvent.Fetched(
                        camera, payload
                    )
                )
            } else {
                // The table lookup decides the error: if any name returned for the file type is
                // "image", a file was expected and missing; otherwise the type is one the gallery
                // does not handle.
                val fileTypeName = tableManager.getValues(
                    "imageFileType",
                    metadataPayload.fileType
                )
                if (fileTypeName.any { it == "image" }) {
                    Logger.e("payload without file $payload")
                    eventFlow.emit(
                        TransferEvent.Failed(
                            metadataPayload.objectId,
                            metadataPayload.fileName,
                            metadataPayload.imageType,
                            PayloadWithoutFileException(
                                metadataPayload, "Received a payload without image file, isGalleryOn ${isGalleryModeOn()}"
                            )
                        )
                    )
                } else {
                    Logger.w("received file type is not supported by gallery, fileType ${metadataPayload.fileType}")
                    eventFlow.emit(
                        TransferEvent.Failed(
                            metadataPayload.objectId,
                            metadataPayload.fileName,
                            metadataPayload.imageType,
                            FileTypeNotSupportedException(
                                metadataPayload,
                                "Received file type is not supported by gallery, fileType ${metadataPayload.fileType}"
                            )
                        )
                    )
                }

            }

            // Removes the head the runner peeked when it sent this request, then starts the next
            // one.
            getQueue(isExpectedObjectFromHighPrioQueue).poll()
            runTransferPayloadQueue()
        } else if (metadataPayload.imageType != 15) {
            // Intermediate parts are forwarded for progress, except those with image type 15.
            eventFlow.emit(
                TransferEvent.Fetching(payload)
            )
        }
    }

    /**
     * Acts only on a completed notification: ADD appends the ids to the low-priority queue with
     * quality 1 and command 0 without a duplicate check, DELETE reports each id as deleted, and
     * the runner is called in every case.
     */
    private suspend fun receivedObjectListChangedPayload(payload: TransferPayloadContainer) {
        val objectListChangedContainer = (payload.info as? TransferObjectListChangedMetadataContainer)
            ?: return

        if (!payload.isCompleted()) return

        val objectIdList = toObjectIdList(payload.bytesData)

        if (objectListChangedContainer.operation == ADD) {
            getQueue(isHighPriority = false).addAll(objectIdList.map {
                TransferRequestHolder(
                    it,
                    1,
                    0
                )
            })
        } else if (objectListChangedContainer.operation == DELETE) {
            objectIdList.forEach {
                eventFlow.emit(TransferEvent.DeletedOnCamera(camera, it))
            }
        }

        runTransferPayloadQueue()
    }

    /**
     * Clears the busy flag set by requestImageList, loads this camera's stored metadata and feeds
     * both to the comparison helper, whose results ReceivedPayloadCollector turns into sync state
     * and queue entries.
     */
    private suspend fun receivedObjectListPayload(payload: TransferPayloadContainer) {
        if (payload.info !is TransferObjectListMetadataContainer || !payload.isCompleted()) return

        transferOngoing.set(false)

        val obtainedObjectIdList = toObjectIdList(payload.bytesData)

        Logger.i("received object id list -> $obtainedObjectIdList")

        syncStateFlow.emit(SyncState.Receiving)

        val dbEntities = imageMetadataLocalSource.getAllImageMetadataOfCamera(camera)

        // Set before the comparison so runTransferPayloadQueue refuses to run until the collector
        // replaces this state.
        syncStateFlow.emit(SyncState.Comparing)

        transferObjectListComparisonHelper.compareReceivedObjectListWithDB(
            unleashed, camera, obtainedObjectIdList, dbEntities
        ).collect(ReceivedPayloadCollector())

    }

    /**
     * An empty difference ends the sync as Idle; otherwise progress starts with none done and all
     * remaining, e.g. Progress(0, 5) for five ids, before they are queued.
     */
    private suspend fun handleObjectListDifferences(differences: TransferObjectListComparisonHelper.ComparisonResult.Differences) {
        if (differences.newObjectIds.isEmpty()) {
            Logger.i("No change in list, not running the queue")
            syncStateFlow.value = SyncState.Idle
        } else {
            Logger.i("List has changes, building the queue")
            syncStateFlow.value = SyncState.Progress(0, differences.newObjectIds.size)
            enqueueObjectList(differences)
        }
    }

    /**
     * Entry point for every transfer payload; dispatches on the info type and logs unknown types.
     */
    suspend fun onPayloadReceived(payload: TransferPayloadContainer) {
        when (payload.info) {
            is TransferImageMetadataContainer -> receivedImagePayload(payload)
            is TransferObjectListMetadataContainer -> receivedObjectListPayload(payload)
            is TransferObjectListChangedMetadataContainer -> receivedObjectListChangedPayload(payload)
            else -> Logger.w("Received unknown transfer payload container -> $payload")
        }
    }


    /**
     * Picks and sends at most one request per call. The order of checks matters: a running
     * comparison blocks everything, a deferred list request is issued first, an empty low queue
     * ends the sync state, empty queues clear the busy state, and a busy flag or missing gallery
     * mode stop the send.
     */
    private suspend fun runTransferPayloadQueue() {
        transferMutex.withLock {
            appStateManager.checkAppState()

            val status = syncStateFlow.value
            if (status is SyncState.Comparing) {
                Logger.i("sync comparison is ongoing, can't run the queue")
                return
            }


            // The expected object is cleared first so stray image parts are ignored while the list
            // is fetched.
            if (delayedSyncRequested && !transferOngoing.get()) {
                Logger.i("running delayed sync request")
                setExpectedObject(null)
                requestImageList()
            }

            // Sync work is done, so a listing or progressing sync is marked Idle.
            if ((lowPriorityQueue.isEmpty()) && (syncStateFlow.value is SyncState.ObjectListChanged || syncStateFlow.value is SyncState.Progress)) {
                syncStateFlow.emit(SyncState.Idle)
            }

            if (lowPriorityQueue.isEmpty() && highPriorityQueue.isEmpty()) {
                transferOngoing.set(false)
                setExpectedObject(null)
                return
            }

            if (transferOngoing.get()) {
                Logger.i("ongoing transfer, can't run the queue")
                return
            }

            // The refresh only applies to UnleashedDevice, and the run continues without waiting
            // for readiness.
            if (!isConnectionReady()) {
                (unleashed as? UnleashedDevice)?.refreshAppState()
            }

            // Switching to gallery mode drops queued sync requests but keeps user requests, which
            // run on a later call.
            if (!isGalleryModeOn()) {
                setGalleryMode()
                getQueue(isHighPriority = false).clear()
                Logger.i("gallery mode is not on, can't run the queue")
                return
            }

            val isHighPriority = highPriorityQueue.isNotEmpty()

            if (!isHighPriority) {
                // With pendingComparison holding 10 new ids and 4 still queued, this emits
                // Progress(6, 4).
                val remainingItemSize = lowPriorityQueue.size
                val doneItemSize = pendingComparison?.let {
                    it.newObjectIds.size - remainingItemSize
                } ?: 0
                syncStateFlow.value = SyncState.Progress(
                    doneItemSize, remainingItemSize
                )
            }

            // Peeked, not polled: the request stays at the head until its final payload, a
            // cancellation or the timeout removes it. The non-null assertion relies on the return
            // above when both queues were empty.
            val nextRequest = getQueue(isHighPriority).peek()!!

            val (requestObjectId, quality, transferCommand) = nextRequest

            // Set before sending so the first image part can be matched.
            setExpectedObject(requestObjectId to isHighPriority)

            // Only command 0 requests are announced; delete requests built with command 2 are not.
            if (transferCommand == 0) {
                eventFlow.emit(TransferEvent.Requesting(requestObjectId))
            }

            getUnleashedRequestTimeout()?.cancel()
            val timeoutTask = TimeoutTimerTask(this, requestObjectId, isHighPriority)
            // Each send gets its own Timer, apart from payloadTimeoutTimer used when parts arrive.
            Timer().schedule(timeoutTask, 10000)
            setUnleashedRequestTimeout(timeoutTask)

            // Marked busy before sending so a concurrent requestImageList defers instead of
            // interleaving.
            transferOngoing.set(true)

            unleashed.sendCommand(
                TransferMapper.createCharacteristic(
                    requestObjectId, quality, transferCommand
                )
            )
        }

    }

    /**
     * Runs on Dispatchers.Default. Skipped when another sync is active unless retrying, deferred
     * during a transfer, and turned into a gallery mode switch outside gallery mode; otherwise it
     * waits inline for a payload with a new info id and enters the failure ladder when none
     * arrives.
     */
    suspend fun requestImageList(): Unit = withContext(Dispatchers.Default) {
        if ((retryCount == 0) && syncStateFlow.value !is SyncState.Idle && syncStateFlow.value !is SyncState.Failed) {
            Logger.w("image list request while there is already one ongoing sync process")
            return@withContext
        }

        if (transferOngoing.get()) {
            Logger.w("delaying the image list request until the current transfer is done")
            delayedSyncRequested = true
            return@withContext
        }

        Logger.i("Requesting object list from camera")

        // No retry is scheduled after switching modes; the list must be requested again later.
        if (!isGalleryModeOn()) {
            Logger.i("not in gallery Mode, setting the gallery mode on")
            setGalleryMode()
            return@withContext
        }


        syncStateFlow.emit(SyncState.Requesting)

        delayedSyncRequested = false

        // Held for the whole inline request so the queue runner sends no image requests meanwhile.
        transferOngoing.set(true)
        val requestKey = PayloadKey.Payload
        val currentPayload =
            unleashed.getContainer(requestKey) as? TransferPayloadContainer
        val id = currentPayload?.getInfoId()

        unleashed.sendContainerData(PayloadKey.MetaData, listOf(1))

        // only accept a payload other than the one already held
        val payload = unleashed.makeInlineRequest<TransferPayloadContainer>(
            null, requestKey
        ) { (it as? TransferPayloadContainer)?.getInfoId() != id }

        transferOngoing.set(false)

        // A null result counts as a failed request; success resets the ladder.
        if (payload == null) {
            handleObjectListFailure()
        } else {
            retryCount = 0
        }

    }

    /**
     * Requests are equal only when objectId, quality and command all match, so the same object at
     * another quality queues separately. For example (7, 1, 0) waiting in the low-priority queue
     * and not in flight moves to the high-priority queue when requested with isHighPriority true.
     */
    suspend fun requestTransfer(
        objectId: Int,
        quality: Int,
        command: Int,
        isHighPriority: Boolean = true
    ) {
        var currentRequest = TransferRequestHolder(objectId, quality, command)

        if (highPriorityQueue.contains(currentRequest)) {
            Logger.w("Object is already in the queue! ObjId:$objectId/Quality:$quality")
        } else if (isHighPriority && lowPriorityQueue.peek() == currentRequest && getExpectedObject() == (objectId to false)) {
            // The in-flight low-priority head is left in place, since its answer will poll the
            // low-priority queue.
            Logger.i("Object is already being transferred! ObjId:$objectId/Quality:$quality")
        } else if (isHighPriority && lowPriorityQueue.contains(currentRequest)) {
            Logger.i("Object is promoted to the high priority queue! ObjId:$objectId/Quality:$quality")
            lowPriorityQueue.remove(currentRequest)
            highPriorityQueue.add(currentRequest)
            eventFlow.emit(TransferEvent.Queued(objectId))
        } else if (isHighPriority) {
            highPriorityQueue.add(currentRequest)
            eventFlow.emit(TransferEvent.Queued(objectId))
        } else {
            // Low-priority requests are added once and emit no Queued event.
            if (!lowPriorityQueue.contains(currentRequest)) {
                lowPriorityQueue.add(currentRequest)
            }
        }

        runTransferPayloadQueue()
    }

    /**
     * Sends a cancel command for the in-flight request if its id is listed; it stays at its queue
     * head until the cancelled payload removes it. Other listed ids leave the high-priority queue
     * only; low-priority entries stay.
     */
    suspend fun cancelTransferOf(objectIdList: List<Int>) {
        val ongoingTransferObjectId = expectedObject

        ongoingTransferObjectId?.let {
            if (objectIdList.contains(it.first)) {
                pendingCancel = true
                unleashed.sendCommand(
                    TransferMapper.createIdCharacteristic(it.first, 1)
                )
            }
        }


        // Iterates a copy; the in-flight id is skipped because its removal is left to the
        // cancelled payload.
        highPriorityQueue.toList().forEach {
            if (objectIdList.contains(it.objectId) && (it.objectId != expectedObject?.first)) {
                highPriorityQueue.remove(it)
                eventFlow.emit(TransferEvent.RemovedFromQueue(it.objectId))
                Logger.i("removed from queue ${it.objectId}")
            }
        }
    }

    /**
     * Replaces queued high-priority requests for the ids with delete requests (quality 0, command
     * 2) at the tail, one per id. An id that is the in-flight head of the high-priority queue is
     * kept so its answer still polls the right entry.
     */
    suspend fun deleteObjects(objectIdList: List<Int>) {
        Logger.i("delete request for ${objectIdList}")
        val inFlight = getExpectedObject()
        highPriorityQueue.toList().forEach {
            if (objectIdList.contains(it.objectId) &&
                !(inFlight?.second == true && it.objectId == inFlight.first && it == highPriorityQueue.peek())
            ) {
                highPriorityQueue.remove(it)
            }
        }

        // Added for every id, even ones never queued, with no duplicate check.
        objectIdList.forEach {
            highPriorityQueue.add(
                TransferRequestHolder(
                    it,
                    0,
                    2,
                )
            )
        }
        runTransferPayloadQueue()
    }


    private fun getQueue(isHighPriority: Boolean): ConcurrentLinkedQueue<TransferRequestHolder> {
        return if (isHighPriority) {
            highPriorityQueue
        } else lowPriorityQueue
    }

    private suspend fun setGalleryMode() {
        appModeManager.setAppMode(unleashed, ShootMode.Gallery)
    }

    /**
     * Ladder driven by retryCount: the first failure retries at once, the second asks the camera
     * to reboot, the third reports that recovery failed and resets the count to 0 so a later
     * request starts over.
     */
    private suspend fun handleObjectListFailure() {
        Logger.w("unable to get objectList, isGalleryModeOn ${isGalleryModeOn()}")
        if (retryCount == 0) {
            Logger.w("first fail, trying again")
            retryCount = 1
            val message =
                "Unable to get Object List, isGalleryModeOn ${isGalleryModeOn()}"
            syncStateFlow.value = SyncState.Failed(
                GallerySyncFailException(
                    message,
                    failedStep = GallerySyncFailException.FailedStep.SYNC_FAIL_STEP_RETRY
                )
            )
            // State is already Failed here, so requestImageList's ongoing-sync check does not
            // block the retry.
            requestImageList() // try again
        } else if (retryCount == 1) {
            Logger.w("second fail, resetting the settings")
            retryCount = 2
            val message =
                "Unable to get Object List, isGalleryModeOn ${isGalleryModeOn()}"
            syncStateFlow.value = SyncState.Failed(
                GallerySyncFailException(
                    message,
                    failedStep = GallerySyncFailException.FailedStep.SYNC_FAIL_STEP_REBOOT
                )
            )
            // No list request follows here; the next outside call to requestImageList is the third
            // attempt.
            unleashed.sendContainerValue(SystemActionKey.Reboot, 1)
        } else if (retryCount == 2) {
            Logger.w("third fail, fail")
            retryCount = 0
            val message =
                "Unable to get Object List, isGalleryModeOn ${isGalleryModeOn()}"
            syncStateFlow.value = SyncState.Failed(
                GallerySyncFailException(
                    message,
                    failedStep = GallerySyncFailException.FailedStep.SYNC_FAILURE_RECOVERY_FAILED
                )
            )
        }
    }

    /**
     * These accessors use their own mutexes, apart from transferMutex, so they can run inside
     * runTransferPayloadQueue while it holds that lock.
     */
    private suspend fun getUnleashedRequestTimeout() = timeoutMutex.withLock { unleashedRequestTimeout }

    private suspend fun setUnleashedRequestTimeout(requestTimeout: TimerTask){
        timeoutMutex.withLock {
                unleashedRequestTimeout = requestTimeout
        }
    }

    private suspend fun getExpectedObject() = expectedObjectMutex.withLock { expectedObject }

    private suspend fun setExpectedObject(requestPair: Pair<Int, Boolean>?){
        expectedObjectMutex.withLock {
            expectedObject = requestPair
        }
    }

    /**
     * Data class so queue lookups and removals compare all three fields; destructured in
     * runTransferPayloadQueue in declaration order.
     */
    private data class TransferRequestHolder(val objectId: Int, val quality: Int, val transferCommand: Int)

    // fails the pending request when the camera does not answer in time and moves on with the queue
    private class TimeoutTimerTask(
        private val transferManager: TransferManager,
        private val objectId: Int,
        private val isHighPriority: Boolean
    ) : TimerTask() {
        /**
         * Called on the timer thread, so it launches a coroutine for the suspending emit and
         * runner; polls the head of the queue recorded when the timeout was armed, clears the busy
         * flag and starts the next request.
         */
        override fun run() {
            CoroutineScope(Dispatchers.IO).launch {
                Logger.w("transfer request timed out for $objectId")
                transferManager.eventFlow.emit(
                    TransferEvent.Failed(
                        objectId,
                        null,
                        null,
                        TimeoutException("Transfer request timed out for $objectId")
                    )
                )
                transferManager.getQueue(isHighPriority).poll()
                transferManager.transferOngoing.set(false)
                transferManager.runTransferPayloadQueue()
            }
        }
    }


    /**
     * Typed as SharedFlow but backed by a StateFlow, so a new collector gets the current state at
     * once, while events reach only collectors already active.
     */
    fun getSyncState(): SharedFlow<SyncState> = syncStateFlow.asStateFlow()
    fun getEvents(): SharedFlow<TransferEvent> = eventFlow.asSharedFlow()

    /**
     * Builds one manager per Unleashed connection and camera string.
     */
    fun interface RequestFactory {
        fun create(unleashed: Unleashed, camera: String): TransferManager
    }

    companion object{
        const val MAX_CHUNK_LIMIT = 8
    }

    // Matches completed, non-cancelled object list payloads whose info id differs from the excluded one
    private class PayloadIndexFilter(private val excludedInfoId: Int?) : Function1<ProtocolContainer, Boolean> {
        override fun invoke(container: ProtocolContainer): Boolean {
            if (container !is TransferPayloadContainer) return false
            val infoId = container.getInfoId()
            return (excludedInfoId == null || infoId != excludedInfoId) && container.info is TransferObjectListMetadataContainer &&
                    !container.isCancelled() && container.isCompleted()
        }

    }

    /**
     * Inner so it can update this manager's sync state. Each Differences result is published as
     * ObjectListChanged and then queued; other result kinds leave the state unchanged.
     */
    private inner class ReceivedPayloadCollector :
        FlowCollector<TransferObjectListComparisonHelper.ComparisonResult> {
        override suspend fun emit(value: TransferObjectListComparisonHelper.ComparisonResult) {
            when (value) {
                is TransferObjectListComparisonHelper.ComparisonResult.Differences -> {
                    syncStateFlow.emit(
                        SyncState.ObjectListChanged(
                            newObjectIds = value.newObjectIds,
                            outDatedEntities = value.outDatedEntities
                        )
                    )
                    handleObjectListDifferences(value)
                }
                else -> {}
            }
        }
    }

}
