/*
 * Two helpers: one tells whether any container carries the given info id, and the other maps each
 * byte through unsignedByteValue into a list of ints.
 */
package app.devices

import app.camera.settings.unsignedByteValue
import app.camera3.TransferPayloadContainer

object ContainerUtils {

  @JvmStatic
  fun containsId(containers: List<TransferPayloadContainer>, id: Int): Boolean =
    containers.any { it.getInfoId() == id }

  @JvmStatic
  fun toIntegerList(bytes: ByteArray): List<Int> = bytes.map { it.unsignedByteValue() }
}
