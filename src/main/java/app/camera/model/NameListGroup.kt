/*
 * A folder-style list row whose equality, hash and text form use title, code and state; the folder
 * icon shows in INITIAL and ACTIVE, the initial background only in INITIAL.
 */
package app.camera.model

class NameListGroup(override var title: String, override val code: String?, override var state: RowState):
    ListRow(title, code, state)
{
    /**
     * The tag field is not compared, so rows differing only in tag are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NameListGroup) return false

        if (title != other.title) return false
        if (code != other.code) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // A null code adds 0, so rows without a code still hash consistently.
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + state.hashCode()
        return result
    }

    override val rowBackground: RowStyle?
        get() = if (state == RowState.INITIAL) RowStyle.ROW_INITIAL_BACKGROUND else null

    override val icon: CameraIconGlyphs?
        get() = when (state) {
                    // Every other state gets no icon.
                    RowState.INITIAL -> CameraIconGlyphs.Symbol20FolderEmpty
                    RowState.ACTIVE -> CameraIconGlyphs.Symbol20FolderEmpty
                    else -> null
                }

    override fun toString() = "NameListGroup(title=$title, code=$code, state=$state)"
}
