package app.device.decode

import app.camera3.FwVersionContainer
import app.crashlytics.CrashlyticsManager
import com.google.gson.JsonParser
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Reads the version of a firmware DFU zip. The zip's manifest.json names it in its "manifest"
 * object, e.g. {"manifest": {"version": "2.1.0", "application": {...}}}; the text is read like a
 * version characteristic string ("major.minor.patch", optionally "beta N").
 */
class FirmwareVersionMapper2(private val firmwareVersionMapper: FirmwareVersionMapper) {

    /**
     * The version in the manifest of the zip read from [zipStream], which is closed afterwards.
     * Throws when the zip has no manifest.json or the manifest no version.
     */
    fun parseManifest(zipStream: InputStream): FwVersionContainer {
        ZipInputStream(zipStream).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.name == MANIFEST) {
                    val manifest = JsonParser.parseReader(zip.reader()).asJsonObject.getAsJsonObject("manifest")
                    val version = manifest?.get("version")?.asString
                        ?: throw IllegalArgumentException("$MANIFEST names no version")
                    return firmwareVersionMapper.parseVersion(version)
                }
            }
        }
        throw IllegalArgumentException("No $MANIFEST in the firmware zip")
    }

    companion object {
        private const val MANIFEST = "manifest.json"

        val instance: FirmwareVersionMapper2 by lazy {
            FirmwareVersionMapper2(FirmwareVersionMapper(CrashlyticsManager()))
        }
    }
}
