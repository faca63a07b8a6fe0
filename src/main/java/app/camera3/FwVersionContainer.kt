/*
 * Firmware version container typed DeviceInfoKey.FwVersion, using VersionContainer's ordering and
 * text format.
 */
package app.camera3

import app.settings2.ResourceKey

data class FwVersionContainer(
    override val major: Int,
    override val minor: Int,
    override val patch: Int,
    override val beta: Int?
    ) : VersionContainer(FwVersionContainer.getType(), major, minor, patch, beta){
    companion object {
        fun getType(): ResourceKey.DeviceInfoKey {
            return ResourceKey.DeviceInfoKey.FwVersion
        }

        /**
         * Version 0.0.0 without beta, which prints as "0.0.0".
         */
        fun createDefault(): FwVersionContainer {
            return FwVersionContainer(0,0,0,null)
        }
    }

    /**
     * Keeps the base dotted format instead of a data class field listing.
     */
    override fun toString(): String {
        return super.toString()
    }
}
