/*
 * Describes one image being transferred: its transfer id and payload size, plus object id,
 * dimensions, size, a two-part timestamp, type codes, orientation, supported image sizes and file
 * name, and it is marked as metadata subtype 0. It implements Parcelable so it can travel in a
 * Bundle. writeToParcel writes the fields in a fixed order, and the nested Creator reads them back
 * in that same order to rebuild an equal instance. The CREATOR companion field is where Android's
 * parcel machinery finds that Creator.
 */
package app.camera3

import android.os.Parcel
import android.os.Parcelable

/**
 * Subtype 0 passed to the base marks image metadata, separating it from the two object-list
 * containers, which pass 1.
 */
class TransferImageMetadataContainer(override val id: Int, override val payloadSize: Int,
                                     val objectId: Int,
                                     val width: Int,
                                     val height: Int,
                                     val size: Int,
                                     val timeStampDays: Int,
                                     val timeStampMs: Int,
                                     val imageType: Int,
                                     val fileType: Int,
                                     val orientation: Int,
                                     val supportedImageSizes: List<Int>,
                                     val fileName: String) :
    TransferMetadataContainer(id, payloadSize, 0) {

    /**
     * No file descriptors are written, so the contents flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order is the parcel format. createFromParcel must read the same fields in exactly
     * this order, so adding or moving a field means changing both together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(payloadSize)
        out.writeInt(objectId)
        out.writeInt(width)
        out.writeInt(height)
        out.writeInt(size)
        out.writeInt(timeStampDays)
        out.writeInt(timeStampMs)
        out.writeInt(imageType)
        out.writeInt(fileType)
        out.writeInt(orientation)
        // The list is written as a count followed by that many ints, so three sizes take four ints
        // in total and an empty list writes just a 0.
        val imageSize = supportedImageSizes.size
        out.writeInt(imageSize)
        for (i in 0 until imageSize) {
            out.writeInt(supportedImageSizes[i])
        }
        // fileName is written last, after the list, so the reader already knows the list length
        // before it reaches the string.
        out.writeString(fileName)
    }

    class Creator : Parcelable.Creator<TransferImageMetadataContainer> {
        override fun createFromParcel(parcel: Parcel): TransferImageMetadataContainer {
            val id = parcel.readInt()
            val payloadSize = parcel.readInt()
            val objectId = parcel.readInt()
            val width = parcel.readInt()
            val height = parcel.readInt()
            val size = parcel.readInt()
            val timeStampDays = parcel.readInt()
            val timeStampMs = parcel.readInt()
            val imageType = parcel.readInt()
            val fileType = parcel.readInt()
            val orientation = parcel.readInt()
            val imageSize = parcel.readInt()
            // The list is presized to the count read just before it, then filled with exactly that
            // many ints.
            val supportedImageSizes: MutableList<Int> = ArrayList(imageSize)
            for (i in 0 until imageSize) {
                supportedImageSizes.add(parcel.readInt())
            }
            // writeToParcel always writes a non-null String here, so the assertion holds for
            // parcels written by this class; a null string in the parcel would throw.
            val fileName = parcel.readString()!!

            return TransferImageMetadataContainer(id, payloadSize, objectId, width, height,
                size, timeStampDays, timeStampMs, imageType, fileType, orientation,
                supportedImageSizes, fileName)
        }

        /**
         * Required by Parcelable.Creator for typed array creation; every entry starts as null.
         */
        override fun newArray(size: Int): Array<TransferImageMetadataContainer?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransferImageMetadataContainer) return false
        if (id != other.id) return false
        if (payloadSize != other.payloadSize) return false
        if (objectId != other.objectId) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (size != other.size) return false
        if (timeStampDays != other.timeStampDays) return false
        if (timeStampMs != other.timeStampMs) return false
        if (imageType != other.imageType) return false
        if (fileType != other.fileType) return false
        if (orientation != other.orientation) return false
        // List equality compares elements in order, so the same sizes in a different order make
        // the containers unequal.
        if (supportedImageSizes != other.supportedImageSizes) return false
        if (fileName != other.fileName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + payloadSize
        result = 31 * result + objectId
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + size
        result = 31 * result + timeStampDays
        result = 31 * result + timeStampMs
        result = 31 * result + imageType
        result = 31 * result + fileType
        result = 31 * result + orientation
        result = 31 * result + supportedImageSizes.hashCode()
        result = 31 * result + fileName.hashCode()
        return result
    }

    override fun toString(): String {
        return "TransferImageMetadataContainer(id=$id, payloadSize=$payloadSize, " +
            "objectId=$objectId, width=$width, height=$height, size=$size, " +
            "timeStampDays=$timeStampDays, timeStampMs=$timeStampMs, imageType=$imageType, " +
            "fileType=$fileType, orientation=$orientation, " +
            "supportedImageSizes=$supportedImageSizes, fileName=$fileName)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferImageMetadataContainer> = Creator() }
}
