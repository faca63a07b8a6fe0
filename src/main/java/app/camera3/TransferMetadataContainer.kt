/*
 * Common base for transfer metadata: it is constructed with the PayloadKey.MetaData key, carries
 * an id, payload size and subtype number, and requires Parcelable.
 */
package app.camera3

import android.os.Parcelable
import app.settings2.ResourceKey

abstract class TransferMetadataContainer(open val id: Int, open val payloadSize: Int, open val subtype: Int) :
    ProtocolContainer(TYPE), Parcelable {

    companion object {
        private val TYPE: ResourceKey.PayloadKey = ResourceKey.PayloadKey.MetaData

        fun getMetaDataType(): ResourceKey.PayloadKey {
            return TYPE
        }
    }
}
