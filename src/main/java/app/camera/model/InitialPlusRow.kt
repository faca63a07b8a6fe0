/*
 * A fixed list row titled from the camera files browser string resource, with no code, INITIAL
 * state and the initial background.
 */
package app.camera.model


import com.jallalio.unleashed.R
import app.devices.ResourceProvider

class InitialPlusRow(resourcesManager: ResourceProvider):
    ListRow(
        title = resourcesManager.getString(R.string.camera_files_browser),
        code = null,
        state = RowState.INITIAL)
{
    override val rowBackground: RowStyle
        get() = RowStyle.ROW_INITIAL_BACKGROUND

    /**
     * The plus icon disappears once state leaves INITIAL, since state is mutable in the base
     * class.
     */
    override val icon: CameraIconGlyphs?
        get() = if (state == RowState.INITIAL) CameraIconGlyphs.Symbol20CirclePlus else null

}
