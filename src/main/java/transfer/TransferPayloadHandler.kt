package transfer

import app.camera3.ProtocolContainer
import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferMetadataContainer
import app.camera3.TransferPayloadContainer
import app.unleashed.Unleashed
import app.logging.Logger

/**
 * Follows one payload transfer per unit: its metadata opens it, each chunk adds to it, an empty
 * chunk completes it. Images are written to a file through the storage; any other payload keeps
 * its bytes in the container.
 */
class TransferPayloadHandler(private val storage: TransferPayloadStorage) {

    /**
     * Opens the transfer the metadata announces. An open transfer of the unit is cancelled first
     * and posted as such. onStart gets the new payload container, which is returned to be stored.
     */
    fun handleMetadata(
        metadata: TransferMetadataContainer,
        unleashed: Unleashed,
        post: (ProtocolContainer) -> Unit,
        onStart: (ProtocolContainer) -> Unit
    ): ProtocolContainer? {
        val open = unleashed.getContainer(TransferPayloadContainer.getPayloadType()) as? TransferPayloadContainer
        if (open != null && !open.isCompleted() && !open.isCancelled()) {
            Logger.info("Transfer %x replaced by %x", open.getInfoId(), metadata.id)
            post(cancel(unleashed, open))
        }
        val payload = TransferPayloadContainer(metadata)
        onStart(payload)
        return payload
    }

    fun receive(unleashed: Unleashed, payload: TransferPayloadContainer, bytes: ByteArray): ProtocolContainer {
        val received = payload.bytesReceived + bytes.size
        return if (payload.info is TransferImageMetadataContainer) {
            val file = storage.appendChunk(unleashed.getAddress(), payload.getInfoSubtype(), 0, payload, bytes)
            payload.copy(bytesReceived = received, file = file)
        } else {
            payload.copy(bytesReceived = received, bytesData = payload.bytesData + bytes)
        }
    }

    fun complete(unleashed: Unleashed, payload: TransferPayloadContainer): ProtocolContainer {
        val file = if (payload.info is TransferImageMetadataContainer) {
            storage.finalizeTransfer(unleashed.getAddress(), payload)
        } else {
            payload.file
        }
        return payload.copy(completed = true, file = file)
    }

    /**
     * No chunk came in time: the transfer is dropped and reported cancelled.
     */
    fun onTimeout(unleashed: Unleashed, payload: TransferPayloadContainer): ProtocolContainer =
        cancel(unleashed, payload)

    private fun cancel(unleashed: Unleashed, payload: TransferPayloadContainer): TransferPayloadContainer {
        storage.cancelTransfer(unleashed.getAddress(), payload)
        return payload.copy(cancelled = true)
    }
}
