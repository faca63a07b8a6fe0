/*
 * List row for a folder keyed by id, with background and icon derived from row state and sync
 * flags.
 */
package app.camera.model

class FolderRowItem(
    val id: Long,
    title: String,
    override var state: RowState,
    private val autoSync: Boolean,
    val sync: Boolean,
) : ListRow(title, null, state) {

    enum class LoadState {
        LOADING,
        SUCCESS,
        ERROR,
        NONE
    }

    override var title: String = title
    override val code: String? = null
    var loadState = LoadState.NONE

    override val rowBackground: RowStyle?
        get() =
            if (state == RowState.INITIAL) RowStyle.ROW_INITIAL_BACKGROUND else null

    override val icon: CameraIconGlyphs?
        get() =
            when {
                // autoSync wins over sync; only with both false does an INITIAL or ACTIVE state
                // show the empty folder icon, other states none.
                autoSync -> CameraIconGlyphs.Symbol20SyncAuto
                sync -> CameraIconGlyphs.Symbol20Sync
                state == RowState.INITIAL || state == RowState.ACTIVE -> {
                    CameraIconGlyphs.Symbol20FolderEmpty
                }
                else -> null
            }

    /**
     * Only id counts, so rows with a changed title or state stay equal.
     */
    override fun equals(other: Any?) : Boolean {
        return other is FolderRowItem && other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
