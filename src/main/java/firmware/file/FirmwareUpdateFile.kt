/*
 * Bundles a firmware file with its DFU type, version and megabyte size; only file and version have
 * getters.
 */
package firmware.file

import app.camera3.FwVersionContainer
import dfu2.DfuType
import java.io.File

data class FirmwareUpdateFile(
    private val dfuType: DfuType,
    private val file: File,
    private val version: FwVersionContainer,
    private val sizeMb: Double
) {

    fun getFile() = file

    fun getVersion() = version
}
