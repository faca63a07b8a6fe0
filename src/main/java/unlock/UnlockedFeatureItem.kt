/*
 * Value holder pairing an integer feature code with an expiry and a signature string.
 */
package unlock

data class UnlockedFeatureItem(
    val featureCode: Int,
    val expiry: Long,
    val signature: String
)
