/*
 * Wraps a transfer sync flow for one camera. Each collect call collects the upstream anew and
 * routes every state through a fresh SyncStatusCollector.
 */
package app.gallery

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncStatusFlow(
    private val upstream: Flow<TransferManager.SyncState>,
    private val manager: GalleryModeManager,
    private val camera: String
) : Flow<GalleryModeManager.SyncState> {

    override suspend fun collect(collector: FlowCollector<GalleryModeManager.SyncState>) {
        upstream.collect(SyncStatusCollector(collector, manager, camera))
    }
}
