/*
 * Wraps a flow of transfer events as a flow of TransferUpdates for one UI id. Each collect call
 * starts its own upstream collection through a new TransferStatusCollector, which may drop
 * unchanged Fetching events.
 */
package app.gallery

import app.gallery.TransferManager.TransferEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransferStatusFlow(
    private val upstream: Flow<TransferEvent>,
    private val manager: GalleryModeManager,
    private val uiId: String
): Flow<GalleryModeManager.TransferUpdate> {
    override suspend fun collect(collector: FlowCollector<GalleryModeManager.TransferUpdate>) {
        upstream.collect(TransferStatusCollector<TransferEvent>(collector, manager, uiId))
    }
}
