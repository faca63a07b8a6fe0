package app.transfer

import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferPayloadContainer
import java.io.File

/**
 * Rebuilds the completed transfer of a stored image, so images read back from the database show
 * up like ones just received from the camera.
 */
object TransferPayloadFactory {

    /** index is the image's index; it is used as both the info id and the object id. */
    fun create(
        index: Int,
        width: Int,
        height: Int,
        byteSize: Int,
        secondsSinceEpoch: Int,
        millisecondsSecond: Int,
        imageType: Int,
        fileType: Int,
        orientation: Int,
        supportedImageSizes: List<Int>,
        file: File?,
    ): TransferPayloadContainer = TransferPayloadContainer(
        info = TransferImageMetadataContainer(
            index, byteSize, index, width, height, byteSize, secondsSinceEpoch, millisecondsSecond,
            imageType, fileType, orientation, supportedImageSizes, file?.name ?: "",
        ),
        bytesReceived = byteSize,
        completed = true,
        file = file,
    )
}
