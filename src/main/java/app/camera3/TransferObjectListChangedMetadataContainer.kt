/*
 * Reports a change to an object list: the transfer id, payload size, number of objects and whether
 * objects were added or deleted, sent as metadata subtype 1. It is Parcelable, writing its fields
 * in a fixed order and rebuilding them through the nested Creator exposed as CREATOR.
 */
package app.camera3

import android.os.Parcel
import android.os.Parcelable

/**
 * numberOfObjects is private, yet it is still written to the parcel, compared in equals, hashed
 * and printed by toString.
 */
class TransferObjectListChangedMetadataContainer(override val id: Int, override val payloadSize: Int, private val numberOfObjects: Int, val operation: Operation) :
    TransferMetadataContainer(id, payloadSize, 1) {

    enum class Operation {
        DELETE, ADD
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(payloadSize)
        out.writeInt(numberOfObjects)
        // The operation is written by its enum name, so renaming DELETE or ADD breaks reading
        // parcels written under the old name.
        out.writeString(operation.name)
    }

    class Creator : Parcelable.Creator<TransferObjectListChangedMetadataContainer> {
        override fun createFromParcel(parcel: Parcel): TransferObjectListChangedMetadataContainer {
            val id = parcel.readInt()
            val payloadSize = parcel.readInt()
            val numberOfObjects = parcel.readInt()
            // valueOf throws IllegalArgumentException if the string matches no constant, and the
            // non-null assertion throws on a null string.
            val operation = Operation.valueOf(parcel.readString()!!)

            return TransferObjectListChangedMetadataContainer(id, payloadSize, numberOfObjects, operation)
        }

        override fun newArray(size: Int): Array<TransferObjectListChangedMetadataContainer?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransferObjectListChangedMetadataContainer) return false

        if (id != other.id) return false
        if (payloadSize != other.payloadSize) return false
        if (numberOfObjects != other.numberOfObjects) return false
        // Comparing enum constants checks identity, because each constant is a single instance.
        if (operation != other.operation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + payloadSize
        result = 31 * result + numberOfObjects
        result = 31 * result + operation.hashCode()
        return result
    }

    override fun toString(): String {
        return "TransferObjectListChangedMetadataContainer(" +
            "id=$id, " +
            "payloadSize=$payloadSize, " +
            "numberOfObjects=$numberOfObjects, " +
            "operation=$operation)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferObjectListChangedMetadataContainer> = Creator()
    }
}
