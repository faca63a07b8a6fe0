package app.firmware

/**
 * Equality and hashing cover all four version strings.
 */
data class FirmwareVersion(
    val bootloaderVersion: String,
    val stmVersion: String,
    val nordicVersion: String,
    val transitionBootloaderVersion: String
)
