/*
 * EV graph transfer metadata that passes through Android Parcels. It hands
 * TransferMetadataContainer the constant 3 along with the id and payload size.
 */
package app.camera3

import android.os.Parcel
import android.os.Parcelable

data class TransferEvGraphMetadataContainer(override val id: Int,
                                       override val payloadSize: Int,
                                       val numberOfDataPoints: Int) : TransferMetadataContainer(id,payloadSize,3) {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TransferEvGraphMetadataContainer> = CreatorImpl()
    }

    override fun describeContents(): Int = 0

    /**
     * Writes three ints in the order id, payload size, point count; createFromParcel depends on
     * that order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(payloadSize)
        out.writeInt(numberOfDataPoints)
    }

    class CreatorImpl : Parcelable.Creator<TransferEvGraphMetadataContainer> {
        /**
         * Reads must follow the write order exactly, or the id, size and point count would be
         * silently swapped.
         */
        override fun createFromParcel(parcel: Parcel): TransferEvGraphMetadataContainer {
            val id = parcel.readInt()
            val totalSize = parcel.readInt()
            val numberOfDataPoints = parcel.readInt()
            return TransferEvGraphMetadataContainer(id,totalSize,numberOfDataPoints)
        }

        override fun newArray(size: Int): Array<TransferEvGraphMetadataContainer?> {
            return arrayOfNulls(size)
        }
    }
}
