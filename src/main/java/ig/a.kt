package ig

/** ML Kit's Barcode under the name the minified app gave it. */
typealias a = com.google.mlkit.vision.barcode.common.Barcode
