/*
 * Bundles a table version, collections by name, constants and call-to-action entries.
 */
package app.camera.encoding

data class EncodingTableModel(
    val version: EncodingTableModelVersion,
    val collections: Map<String, EncodingCollection>,
    val constants: Constants,
    val callToActionErrors: List<CallToActionError>
)
