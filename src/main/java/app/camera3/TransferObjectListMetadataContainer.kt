/*
 * Announces an object-list transfer with its id, payload size and object count, tagged as metadata
 * subtype 1 like the list-changed container. It round-trips through a Parcel as three ints in a
 * fixed order, using the nested Creator exposed as CREATOR.
 */
package app.camera3

import android.os.Parcel
import android.os.Parcelable

/**
 * It shares subtype 1 with TransferObjectListChangedMetadataContainer, so code that branches on
 * subtype alone cannot tell the two apart and needs a type check.
 */
class TransferObjectListMetadataContainer(override val id: Int, override val payloadSize: Int, private val numberOfObjects: Int) :
    TransferMetadataContainer(id, payloadSize, 1) {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Exactly three ints are written, and createFromParcel reads them back in the same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(payloadSize)
        out.writeInt(numberOfObjects)
    }

    class Creator : Parcelable.Creator<TransferObjectListMetadataContainer> {
        override fun createFromParcel(parcel: Parcel): TransferObjectListMetadataContainer {
            val id = parcel.readInt()
            val payloadSize = parcel.readInt()
            val numberOfObjects = parcel.readInt()

            return TransferObjectListMetadataContainer(id, payloadSize, numberOfObjects)
        }

        override fun newArray(size: Int): Array<TransferObjectListMetadataContainer?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransferObjectListMetadataContainer) return false

        if (id != other.id) return false
        if (payloadSize != other.payloadSize) return false
        if (numberOfObjects != other.numberOfObjects) return false

        return true
    }

    /**
     * With the multiplier 31, id 1, payload size 2 and count 3 give (1 * 31 + 2) * 31 + 3 = 1026.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + payloadSize
        result = 31 * result + numberOfObjects
        return result
    }

    override fun toString(): String {
        return "TransferObjectListMetadataContainer(id=$id, payloadSize=$payloadSize, numberOfObjects=$numberOfObjects)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferObjectListMetadataContainer> = Creator()
    }
}
