package app.camera.settings

import com.jallalio.unleashed.BuildConfig

// Moved out of ExtensionFunctionsKt.kt unchanged, so the BLE decoders and the resource texts can
// be built without the fragment helpers there.

/**
 * Negative bytes format unsigned: -1 gives "FF", 10 gives "0A".
 */
fun List<Byte>.bytesToHexStrings(): List<String> {
    return map { "%02X".format(it) }
}

/**
 * Two's complement read unsigned: -1 gives 255.
 */
fun Byte.unsignedByteValue(): Int {
    return toUByte().toInt()
}

fun String.swapUnleashedEntagged(): String {
//     Determine the flavor from BuildConfig
    val flavor = BuildConfig.FLAVOR
    return if (flavor.equals("entagged", ignoreCase = true)) {
        replace(Regex("(?i)unleashed"), UnleashedToEntaggedReplacer)
    } else {
        replace(Regex("(?i)entagged"), EntaggedToUnleashedReplacer)
    }
}

/**
 * Big-endian, with each element taken as 0..255: [1, 2] gives 258. Only four elements fit an Int.
 */
fun List<Int>.bytesToInt(): Int =
    reversed().foldIndexed(0) { i, acc, byte ->
        acc + (byte shl (8 * i))
    }
