package app.firmware

/**
 * Value holder for the four firmware component versions; two instances are equal when all four
 * strings match, not only when they are the same object.
 */
class FirmwareVersion(
    val bootloaderVersion: String,
    val stmVersion: String,
    val nordicVersion: String,
    val transitionBootloaderVersion: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirmwareVersion) return false

        if (bootloaderVersion != other.bootloaderVersion) return false
        if (stmVersion != other.stmVersion) return false
        if (nordicVersion != other.nordicVersion) return false
        if (transitionBootloaderVersion != other.transitionBootloaderVersion) return false

        return true
    }

    /**
     * Uses the same four fields as equals, so equal instances always share a hash; a field added
     * to one must go into both.
     */
    override fun hashCode(): Int {
        var result = bootloaderVersion.hashCode()
        result = 31 * result + stmVersion.hashCode()
        result = 31 * result + nordicVersion.hashCode()
        result = 31 * result + transitionBootloaderVersion.hashCode()
        return result
    }

    override fun toString(): String {
        return "FirebaseFirmwareVersion(bootloaderVersion=$bootloaderVersion, stmVersion=$stmVersion, " +
                "nordicVersion=$nordicVersion, transitionBootloaderVersion=$transitionBootloaderVersion)"
    }
}
