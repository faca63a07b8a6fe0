package app.firmware

/**
 * Value holder for the four firmware component versions. Equality and hashing cover all four
 * version strings, so two instances are equal when all four match.
 */
data class FirmwareVersion(
    val bootloaderVersion: String,
    val stmVersion: String,
    val nordicVersion: String,
    val transitionBootloaderVersion: String
) {
    override fun toString(): String {
        return "FirebaseFirmwareVersion(bootloaderVersion=$bootloaderVersion, stmVersion=$stmVersion, " +
                "nordicVersion=$nordicVersion, transitionBootloaderVersion=$transitionBootloaderVersion)"
    }
}
