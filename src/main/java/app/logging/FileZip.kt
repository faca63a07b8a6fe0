package app.logging

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.security.SecureRandom
import java.util.Calendar
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

/**
 * Packs this file, deflated, as the one entry of "<name without extension>.zip" beside it and
 * returns that archive. The entry is encrypted with the password using the traditional PKWARE
 * (ZipCrypto) scheme, which unzip and the common archive tools open. An existing archive of that
 * name is replaced.
 */
fun File.zip(password: String): File {
    val data = readBytes()
    val crc = CRC32().apply { update(data) }.value
    val deflated = ByteArrayOutputStream().also { out ->
        DeflaterOutputStream(out, Deflater(Deflater.DEFAULT_COMPRESSION, true)).use { it.write(data) }
    }.toByteArray()

    // 12-byte encryption header: random bytes, the last one the CRC's high byte for the password check.
    val header = ByteArray(12).also { SecureRandom().nextBytes(it) }
    header[11] = (crc ushr 24).toByte()
    val cipher = ZipCryptoKeys(password.toByteArray())
    val encrypted = cipher.encrypt(header) + cipher.encrypt(deflated)

    val name = this.name.toByteArray()
    val (time, date) = dosTimeAndDate(lastModified())
    val archive = File(parentFile, "$nameWithoutExtension.zip")
    DataOutputStream(archive.outputStream().buffered()).use { out ->
        fun short(v: Int) { out.writeByte(v and 0xFF); out.writeByte((v ushr 8) and 0xFF) }
        fun int(v: Long) { short((v and 0xFFFF).toInt()); short(((v ushr 16) and 0xFFFF).toInt()) }
        fun entryFields() {
            short(20); short(1); short(8)              // version needed, flags: encrypted, deflated
            short(time); short(date)
            int(crc); int(encrypted.size.toLong()); int(data.size.toLong())
            short(name.size); short(0)                 // name length, no extra field
        }
        int(0x04034b50L); entryFields(); out.write(name); out.write(encrypted)
        val centralStart = out.size().toLong()
        int(0x02014b50L); short(20); entryFields()
        short(0); short(0); short(0); int(0); int(0)   // comment, disk, attributes, local header at 0
        out.write(name)
        val centralSize = out.size() - centralStart
        int(0x06054b50L); short(0); short(0); short(1); short(1)
        int(centralSize); int(centralStart); short(0)
    }
    return archive
}

/** The three keys of ZipCrypto, set up from the password. */
private class ZipCryptoKeys(password: ByteArray) {
    private var key0 = 0x12345678L
    private var key1 = 0x23456789L
    private var key2 = 0x34567890L

    init {
        password.forEach { update(it.toInt() and 0xFF) }
    }

    private fun crc(crc: Long, b: Int): Long = (crc ushr 8) xor CRC_TABLE[((crc xor b.toLong()) and 0xFF).toInt()]

    private fun update(b: Int) {
        key0 = crc(key0, b)
        key1 = ((key1 + (key0 and 0xFF)) * 134775813L + 1) and 0xFFFFFFFFL
        key2 = crc(key2, (key1 ushr 24).toInt())
    }

    fun encrypt(plain: ByteArray): ByteArray = ByteArray(plain.size) { i ->
        val temp = (key2 or 2) and 0xFFFF
        val k = ((temp * (temp xor 1)) ushr 8) and 0xFF
        val p = plain[i].toInt() and 0xFF
        update(p)
        (p xor k.toInt()).toByte()
    }

    private companion object {
        val CRC_TABLE = LongArray(256) { n ->
            var c = n.toLong()
            repeat(8) { c = if (c and 1L != 0L) 0xEDB88320L xor (c ushr 1) else c ushr 1 }
            c
        }
    }
}

/** The MS-DOS time and date fields of a zip entry for a time in milliseconds. */
private fun dosTimeAndDate(millis: Long): Pair<Int, Int> {
    val c = Calendar.getInstance().apply { timeInMillis = millis }
    val time = (c.get(Calendar.HOUR_OF_DAY) shl 11) or (c.get(Calendar.MINUTE) shl 5) or (c.get(Calendar.SECOND) / 2)
    val date = ((c.get(Calendar.YEAR) - 1980).coerceAtLeast(0) shl 9) or ((c.get(Calendar.MONTH) + 1) shl 5) or c.get(Calendar.DAY_OF_MONTH)
    return time to date
}
