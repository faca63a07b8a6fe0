/*
 * List row for a named tag keyed by entity id, whose background, icon, and title, code and divider
 * styles all follow its row state. These whens cover every RowState, so a new state must be added
 * to each of them.
 */
package app.camera.model

class NameListTagItem(
    internal val entityId: Long,
    override var title: String,
    override val code: String?,
    override var state: RowState,
) : ListRow(title, code, state) {

    override val rowBackground: RowStyle
        get() =
            when (state) {
                RowState.INITIAL -> RowStyle.ROW_INITIAL_BACKGROUND
                RowState.SENDING -> RowStyle.SCANNER_DETECTED
                RowState.SUCCESS -> RowStyle.CODE_CONFIRMED
                RowState.ERROR -> RowStyle.CODE_ERROR
                // SENT goes back to the initial background although its icon stays checked.
                RowState.SENT -> RowStyle.ROW_INITIAL_BACKGROUND
                RowState.ACTIVE -> RowStyle.ROW_ACTIVE_TAG_BACKGROUND
            }

    /**
     * SENT, SUCCESS and ACTIVE all show the check mark, while SENDING still shows the empty circle
     * like INITIAL.
     */
    override val icon: CameraIconGlyphs? get() =
        when (state) {
            RowState.INITIAL, RowState.SENDING -> CameraIconGlyphs.Symbol20CircleEmpty
            RowState.SENT, RowState.SUCCESS, RowState.ACTIVE -> CameraIconGlyphs.Symbol20CircleCheckMark
            RowState.ERROR -> CameraIconGlyphs.Symbol20CircleX
        }

    override val titleStyle: RowStyle get() =
        if (state == RowState.ACTIVE) RowStyle.SCANNER_DETECTED else RowStyle.CLICKABLE_TEXT

    /**
     * Only the ACTIVE state replaces the code and divider styles inherited from ListRow.
     */
    override val codeStyle: RowStyle
        get() = if (state == RowState.ACTIVE) RowStyle.HAIRLINE else super.codeStyle


    override val dividerStyle: RowStyle
        get() =
            if (state == RowState.ACTIVE) RowStyle.TEXT_WEAK_COLOR else super.dividerStyle

    override fun equals(other: Any?) : Boolean {
        // Equality is by entity id only
        return other is NameListTagItem && other.entityId == entityId
    }

    override fun hashCode(): Int = entityId.hashCode()

    override fun toString(): String =
        "NameListTagItem(entityId=$entityId, title=$title, code=$code, state=$state)"

}
