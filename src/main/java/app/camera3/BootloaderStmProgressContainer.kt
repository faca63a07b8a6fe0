/*
 * Carries a bootloader STM progress value and a failure flag under the DFU StmProgress resource
 * key; equality and hashing cover both fields.
 */
package app.camera3

import app.settings2.ResourceKey

class BootloaderStmProgressContainer(val progress: Int, val failed:Boolean) : ProtocolContainer(
    STM_PROGRESS_TYPE) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BootloaderStmProgressContainer) return false

        if (progress != other.progress) return false
        if (failed != other.failed) return false

        return true
    }

    override fun hashCode(): Int {
        var result = progress
        // The Boolean contributes 1 or 0, so progress 40 with failed = true hashes to 40 * 31 + 1
        // = 1241.
        result = 31 * result + (if (failed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "BootloaderStmProgressContainer(progress=$progress, failed=$failed)"
    }


    companion object {
        private val STM_PROGRESS_TYPE: ResourceKey = ResourceKey.DfuKey.StmProgress

        fun getStmProgressType(): ResourceKey {
            return STM_PROGRESS_TYPE
        }
    }
}
