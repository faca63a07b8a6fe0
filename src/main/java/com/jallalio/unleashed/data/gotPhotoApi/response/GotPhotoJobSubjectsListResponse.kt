/*
 * Holds one subject entry of a job, parsed by Gson, and flattens it into a Parcel. Writing emits
 * three strings, then the map size, then each key and value pair, then the nested job through its
 * own writeToParcel. createFromParcel reads the same sequence back and passes the tail to the
 * job's CREATOR, so both sides must change together.
 */
package com.jallalio.unleashed.data.gotPhotoApi.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.LinkedHashMap
import com.google.gson.annotations.SerializedName

@Keep
data class GotPhotoJobSubjectsListResponse(
    @SerializedName("id") val id: String,
    @SerializedName("uri") val uri: String,
    @SerializedName("barcode") val barcode: String,
    @SerializedName("subject") val subject: Map<String, String>,
    @SerializedName("job") val job: GotPhotoJobListResponse
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(uri)
        out.writeString(barcode)
        // The count goes first so the reader knows how many pairs follow; an empty map writes 0
        // and no pairs.
        out.writeInt(subject.size)
        subject.forEach { (key, value) ->
            out.writeString(key)
            out.writeString(value)
        }
        job.writeToParcel(out, flags)
    }

    companion object CREATOR : Parcelable.Creator<GotPhotoJobSubjectsListResponse> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): GotPhotoJobSubjectsListResponse {
            val id = parcel.readString()!!
            val uri = parcel.readString()!!
            val barcode = parcel.readString()!!
            val size = parcel.readInt()
            // Sized by the count, the LinkedHashMap keeps the pairs in the order they were
            // written.
            val subjectMap = LinkedHashMap<String?, String?>(size).apply {
                repeat(size) {
                    put(parcel.readString(), parcel.readString())
                }
            }
            // The job's fields follow the last pair directly, so its reader resumes where the loop
            // stopped.
            val job = GotPhotoJobListResponse.createFromParcel(parcel)
            return GotPhotoJobSubjectsListResponse(id, uri, barcode, subjectMap as Map<String, String>, job)
        }

        override fun newArray(size: Int): Array<GotPhotoJobSubjectsListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
