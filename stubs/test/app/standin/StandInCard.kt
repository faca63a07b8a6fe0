/*
 * Stand-in for the camera on a unit (test sources and the start command only; it runs on the
 * stand-in unit, StandInUnit): a card of images the unit serves through its transfer characteristics.
 */
package app.standin

import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.ResourceKey.LensInfoKey
import app.settings2.ResourceKey.PayloadKey
import java.nio.ByteBuffer

/**
 * The camera on the stand-in unit: its make, model and serial, its mode (control or gallery, as
 * the app sets it), and a card of images ([files]: object id to name) served through the unit's
 * transfer characteristics: the object list, an image at a size (metadata, then chunks, then an
 * empty chunk) and a delete, each in answer to the app's request.
 */
class StandInCard(private val unit: StandInUnit, val files: MutableMap<Int, String>) {
    private var mode = 0
    private var transfer = 0

    /** An image's bytes at a size (1 the thumbnail). */
    fun bytes(id: Int, size: Int) = ByteArray(size * 30) { (id * 16 + it).toByte() }

    fun attach() {
        unit.answer(CameraSettingKey.AppMode) { written -> if (written[0].toInt() == 52) { mode = written[1].toInt(); reportMode() } }
        unit.answer(PayloadKey.MetaData) { written -> request(written) }
        unit.notify(LensInfoKey.Manufacturer, byteArrayOf(1, 1))
        unit.notify(LensInfoKey.Model, byteArrayOf(2, 1))
        unit.notify(LensInfoKey.SerialNumber, byteArrayOf(4) + "CAM1".toByteArray())
        reportMode()
    }

    // Permissions, current, default, then the allowed modes: control (0) and gallery (1).
    private fun reportMode() = unit.notify(CameraSettingKey.AppMode, byteArrayOf(52, 0xC0.toByte(), mode.toByte(), 0, 2, 0, 1))

    private fun request(written: ByteArray) {
        if (written.size == 1) {
            val ids = files.keys.map { int(it) }.fold(ByteArray(0)) { all, id -> all + id }
            return send(1, int(files.size), ids)
        }
        val id = ByteBuffer.wrap(written, 1, 4).int
        val size = written[5].toInt()
        when (written[6].toInt()) {
            0 -> send(0, metadata(id, size, bytes(id, size).size), bytes(id, size))
            2 -> { files.remove(id); send(0, metadata(id, 15, 0), ByteArray(0)) }
        }
    }

    /** Object id, width, height, size, date, time, image type (the size), file type, orientation, sizes, name. */
    private fun metadata(id: Int, imageType: Int, size: Int): ByteArray {
        val name = (files[id] ?: "").toByteArray()
        return int(id) + short(640) + short(480) + int(size) + int(20000) + int(1000) +
            byteArrayOf(imageType.toByte(), 0, 1, 3, 1, 2, 3, name.size.toByte()) + name
    }

    /** Metadata (transfer id, kind, payload size, fields), the payload in chunks, an empty chunk. */
    private fun send(kind: Int, fields: ByteArray, payload: ByteArray) {
        unit.notify(PayloadKey.MetaData, byteArrayOf((++transfer).toByte(), kind.toByte()) + int(payload.size) + fields)
        payload.toList().chunked(20).forEach { unit.notify(PayloadKey.Payload, it.toByteArray()) }
        unit.notify(PayloadKey.Payload, ByteArray(0))
    }

    private fun int(value: Int) = ByteBuffer.allocate(4).putInt(value).array()
    private fun short(value: Int) = ByteBuffer.allocate(2).putShort(value.toShort()).array()
}
