/*
 * Base for list rows: each holds a title, an optional code and a mutable state, and subclasses
 * derive icon and background from that data.
 */
package app.camera.model

abstract class ListRow(
    open var title: String,
    open val code: String?,
    open var state: RowState
) {

    enum class RowState {
        SENDING,
        SUCCESS,
        ERROR,
        INITIAL,
        SENT,
        ACTIVE
    }

    enum class RowStyle {
        CLICKABLE_TEXT,
        HAIRLINE,
        ROW_INITIAL_BACKGROUND,
        ROW_ACTIVE_TAG_BACKGROUND,
        SCANNER_DETECTED,
        CODE_CONFIRMED,
        CODE_ERROR,
        TEXT_WEAK_COLOR
    }

    abstract val icon: CameraIconGlyphs?
    abstract val rowBackground: RowStyle?

    open val titleStyle: RowStyle = RowStyle.CLICKABLE_TEXT

    /**
     * Copies titleStyle's value at construction, so by default both are CLICKABLE_TEXT.
     */
    open val codeStyle: RowStyle = titleStyle

    open val dividerStyle: RowStyle
        get() = RowStyle.HAIRLINE

    /**
     * Set after construction and not part of the constructor data.
     */
    var tag: String? = null
}
