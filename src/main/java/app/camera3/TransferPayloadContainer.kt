/*
 * Tracks one payload transfer: the metadata describing it, how many bytes have arrived, cancelled
 * and completed flags, and an optional File or raw bytes. Instances are immutable, so progress is
 * reported by building new ones through copy, which keeps every field not passed. The container is
 * Parcelable. It nests the metadata with writeParcelable, so the concrete subclass's CREATOR
 * restores it, and it exposes the PayloadKey.Payload type through getPayloadType.
 */
package app.camera3

import android.os.Parcel
import android.os.Parcelable
import app.settings2.ResourceKey
import java.io.File

/**
 * Container used for payload transfer.
 *
 * This is a Parcelable so it can be passed in a Bundle.
 *
 * @param info metadata for the payload since there can be multiple different ones
 * @param bytesData data byte array for raw data to be transferred
 * @param file file that holds the transferred object
 */
class TransferPayloadContainer(val info: TransferMetadataContainer,
                               val bytesReceived: Int = 0,
                               private val cancelled: Boolean = false,
                               private val completed: Boolean = false,
                               val file: File? = null,
                               val bytesData: ByteArray = ByteArray(0))
    : ProtocolContainer(TYPE), Parcelable {

    /**
     * Computed once at construction. The multiply is done in Long so large byte counts do not
     * overflow Int; 1,500 of 2,000 bytes gives 150000 / 2000 = 75. Once bytesReceived reaches or
     * passes the payload size, the value is pinned at 100, which also covers a payload size of 0
     * without dividing.
     */
    val percentage = if (bytesReceived < info.payloadSize) (bytesReceived.toLong() * 100 / info.payloadSize).toInt() else 100

    /**
     * Defaults come from this instance, so copy(bytesReceived = n) keeps info, flags, file and
     * bytes and recomputes percentage in the new object. The same bytesData array is passed on
     * rather than cloned.
     */
    fun copy(info: TransferMetadataContainer = this.info,
             bytesReceived: Int = this.bytesReceived,
             cancelled: Boolean = this.isCancelled(),
             completed: Boolean = this.isCompleted(),
             file: File? = this.file,
             bytesData: ByteArray = this.bytesData): TransferPayloadContainer {
        return TransferPayloadContainer(info, bytesReceived, cancelled, completed, file, bytesData)
    }

    fun isCancelled(): Boolean {
        return cancelled
    }

    fun isCompleted(): Boolean {
        return completed
    }

    fun getInfoId(): Int {
        return info.id
    }

    fun getInfoSubtype(): Int {
        return info.subtype
    }

    /**
     * Only image metadata carries an object id; every other metadata type yields null.
     */
    fun getInfoObjectId(): Int? {
        return if (info is TransferImageMetadataContainer) info.objectId else null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeParcelable records the runtime class, which lets createFromParcel read it back as
        // the abstract TransferMetadataContainer.
        out.writeParcelable(info, flags)
        out.writeInt(bytesReceived)
        out.writeInt(if (cancelled) 1 else 0)
        out.writeInt(if (completed) 1 else 0)

        // File is Serializable, so it goes through writeSerializable; a null file is written as
        // null and read back as null.
        out.writeSerializable(file)
        out.writeByteArray(bytesData)
    }

    class Creator : Parcelable.Creator<TransferPayloadContainer> {
        override fun createFromParcel(parcel: Parcel): TransferPayloadContainer {
            // This class's loader is supplied so the parcel can resolve the concrete metadata
            // class and its CREATOR.
            val info = parcel.readParcelable<TransferMetadataContainer>(TransferPayloadContainer::class.java.classLoader)!!
            val bytesReceived = parcel.readInt()
            val cancelled = parcel.readInt() != 0
            val completed = parcel.readInt() != 0
            val file = parcel.readSerializable() as File?

            val bytesData = parcel.createByteArray()!!

            return TransferPayloadContainer(info, bytesReceived, cancelled, completed, file, bytesData)
        }

        override fun newArray(size: Int): Array<TransferPayloadContainer?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransferPayloadContainer) return false

        if (info != other.info) return false
        if (bytesReceived != other.bytesReceived) return false
        if (cancelled != other.cancelled) return false
        if (completed != other.completed) return false
        if (file != other.file) return false
        // Byte arrays use contentEquals here and contentHashCode below, because == on arrays
        // compares identity.
        if (!bytesData.contentEquals(other.bytesData)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = info.hashCode()
        result = 31 * result + bytesReceived
        result = 31 * result + (if (cancelled) 1 else 0)
        result = 31 * result + (if (completed) 1 else 0)
        // On the nullable File this resolves to Kotlin's nullable hashCode extension, which gives
        // 0 for null.
        result = 31 * result + file.hashCode()
        result = 31 * result + bytesData.contentHashCode()
        return result
    }

    /**
     * Prints percentage instead of the payload size, and leaves out completed and the byte
     * contents.
     */
    override fun toString(): String {
        return "TransferPayloadContainer{$info" +
            " || percentage=$percentage, " +
            "bytesReceived=$bytesReceived, cancelled=$cancelled, file=$file" + "}"
    }

    companion object {
        private val TYPE: ResourceKey = ResourceKey.PayloadKey.Payload

        @JvmField
        val CREATOR: Parcelable.Creator<TransferPayloadContainer> = Creator()

        fun getPayloadType(): ResourceKey {
            return TYPE
        }
    }
}
