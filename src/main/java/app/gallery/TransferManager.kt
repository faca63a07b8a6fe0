package app.gallery

import app.camera3.ProtocolContainer
import app.camera3.TransferObjectListMetadataContainer
import app.camera3.TransferPayloadContainer
import java.util.TimerTask
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.e1
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking

internal class TransferManager {

    // Matches completed, non-cancelled object list payloads whose info id differs from the excluded one
    private class PayloadIndexFilter(private val excludedInfoId: Int?) : Function1<ProtocolContainer, Boolean> {
        override fun invoke(container: ProtocolContainer): Boolean {
            if (container !is TransferPayloadContainer) return false
            val infoId = container.getInfoId()
            return (excludedInfoId == null || infoId != excludedInfoId) && container.getInfo() is TransferObjectListMetadataContainer &&
                    !container.isCancelled() && container.isCompleted()
        }

    }

    private inner class ReceivedPayloadCollector :
        FlowCollector<TransferObjectListComparisonHelper.ComparisonResult> {
        override suspend fun emit(value: TransferObjectListComparisonHelper.ComparisonResult) {
            when (value) {
                is TransferObjectListComparisonHelper.ComparisonResult.Differences -> {
                    // The sync state is emitted before the differences are handled; comparison
                    // results other than Differences are ignored.
                    _syncStateFlow.emit(
                        SyncState.ObjectListChanged(
                            newObjectIds = value.newObjectIds,
                            outDatedObjectIds = value.outDatedEntities
                        )
                    )
                    handleObjectListDifferences(value)
                }
                else -> {}
            }
        }
    }

    // Fails the request for objectId if it is still the current one when the timer fires
    inner class TimeoutTimerTask(private val objectId: Int, private val galleryModeOn: Boolean) :
        TimerTask() {
        override fun run() {
            // TimerTask.run cannot suspend, so runBlocking holds the timer thread until both emits
            // and the queue processing below finish.
            runBlocking(e1.b()) {
                val currentRequest = getCurrentRequest()
                // A timer can fire after its request finished or a newer one started; a stale
                // timer then returns without touching the queue or the transfer flag.
                if (currentRequest == null || currentRequest.first != objectId) {
                    return@runBlocking
                }
                Logger.log("Timeout reached, cancelling current request: ${getCurrentRequest()}")
                // The queue entry is polled and transferOngoing cleared before processPayloadQueue
                // runs, so processing resumes without the timed-out request.
                getTransferQueue(galleryModeOn).poll()
                transferOngoing.set(false)
                _eventFlow.emit(
                        GalleryEvent.Failed(
                                objectId,
                                null,
                                null,
                                TimeoutException("Timeout while waiting object $objectId, unleashedConnectionState:${appModeManager.connectionState()}, isGalleryOn $isGalleryOn")
                        )
                )
                cancelPreviousGetRequest(null)
                processPayloadQueue()
            }
        }
    }

}
