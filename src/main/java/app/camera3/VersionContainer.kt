/*
 * Base for versioned protocol containers that sort by major, then minor, then patch, then beta.
 * Equality compares the numeric parts and beta, and toString prints them dotted.
 */
package app.camera3

import app.settings2.ResourceKey

abstract class VersionContainer(override val type: ResourceKey,
                              open val major: Int,
                              open val minor: Int,
                              open val patch: Int,
                              open val beta: Int?) : ProtocolContainer(type),
    Comparable<VersionContainer>{

    companion object

    /**
     * Both null and 0 count as no beta here.
     */
    val hasBeta: Boolean
        get() = beta != null && beta != 0

    override fun compareTo(other: VersionContainer): Int {
       // The first part that differs decides the result, e.g. 2.0.0 beats 1.9.9 at major.
       when {
           major > other.major -> return 1
           major < other.major -> return -1

           minor > other.minor -> return 1
           minor < other.minor -> return -1

           patch > other.patch -> return 1
           patch < other.patch -> return -1
       }
        when {
            // When the numbers are equal, a beta sorts below the release, e.g. 1.2.0 beta 3 <
            // 1.2.0, and two betas compare by beta number.
            hasBeta && other.hasBeta ->
                when {
                    (beta ?: 0) > (other.beta ?: 0) -> return 1
                    (beta ?: 0) < (other.beta ?: 0) -> return -1
                }
            hasBeta -> return -1
            other.hasBeta -> return 1
        }
        return 0
    }

    override fun equals(other: Any?): Boolean {
       if(other == null) return false
        if(!(other is VersionContainer)) return false

        // The type key is not compared, so versions under different keys can still be equal.
        return major == other.major &&
                minor == other.minor &&
                patch == other.patch &&
                hasBeta == other.hasBeta &&
                beta == other.beta
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + patch
        result = 31 * result + hasBeta.hashCode()
        result = 31 * result + (beta ?: 0)
        return result
    }

    override fun toString(): String {
        // For example, 1.4.2 with beta 5 prints "1.4.2 beta 5", while beta 0 or null prints
        // "1.4.2".
        return "$major.$minor.$patch${if(hasBeta) (" beta $beta") else ""}"
    }
}
