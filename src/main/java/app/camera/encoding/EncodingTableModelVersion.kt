/*
 * Orders table versions by major number, then minor, so 2.0 sorts after 1.9.
 */
package app.camera.encoding

data class EncodingTableModelVersion(val major: Int, val minor: Int): Comparable<EncodingTableModelVersion> {
    override fun compareTo(other: EncodingTableModelVersion): Int {
        val majorComparison = major.compareTo(other.major)
        // Minor is compared only when majors are equal.
        return if (majorComparison != 0) {
            majorComparison
        } else {
            minor.compareTo(other.minor)
        }
    }
}
