/*
 * Holds one job parsed by Gson and lets it pass between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must agree on the same order: three strings, then the
 * date as a Serializable. The equals override compares only id and name, so status and creation
 * date never affect equality.
 */
package com.jallalio.unleashed.data.gotPhotoApi.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.Date
import com.google.gson.annotations.SerializedName

@Keep
data class GotPhotoJobListResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("status") val jobStatus: String,
    @SerializedName("created") val createdAt: Date
): Parcelable {
    // Jobs are equal when id and name match, ignoring case.
    override fun equals(other: Any?): Boolean {
        return if (other is GotPhotoJobListResponse) {
            // For example, id "A1" with name "Class" equals id "a1" with name "CLASS", even when
            // their statuses differ.
            this.id.equals(other.id, true) && this.name.equals(other.name, true)
        } else false
    }

    // Hashes only what equals compares; lengths, since ignoring case keeps them.
    override fun hashCode(): Int = 31 * id.length + name.length

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(jobStatus)
        out.writeSerializable(createdAt)
    }

    companion object CREATOR : Parcelable.Creator<GotPhotoJobListResponse> {
        override fun createFromParcel(parcel: Parcel): GotPhotoJobListResponse {
            // The fields are read in the order they were written. A null string fails its !! with
            // a NullPointerException.
            return GotPhotoJobListResponse(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readSerializable() as Date
            )
        }

        override fun newArray(size: Int): Array<GotPhotoJobListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
