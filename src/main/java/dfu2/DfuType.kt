/*
 * Sealed hierarchy of update targets: two bootloader variants grouped under Bootloader, plus Stm
 * and Nordic, each a singleton whose toString returns a fixed dotted label such as DfuType.STM.
 */
package dfu2

sealed class DfuType {
    sealed class Bootloader : DfuType() {
        object BootloaderTransition : Bootloader() {
            override fun toString(): String {
                return "DfuType.BOOTLOADER.TRANSITION"
            }
        }

        object BootloaderNormal : Bootloader() {
            override fun toString(): String {
                return "DfuType.BOOTLOADER.NORMAL"
            }
        }
    }

    object Stm : DfuType() {
        override fun toString(): String {
            return "DfuType.STM"
        }
    }

    object Nordic : DfuType() {
        override fun toString(): String {
            return "DfuType.NORDIC"
        }
    }
}
