package barcodesettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.fragments.SettingContainerFragment
import app.settings2.ResourceKey.CameraSettingKey

/**
 * Screen 26: the setting that unit settings (25) opens, named in the arguments, else the unit's
 * barcode append time-out, listed and chosen through SettingContainerFragment (by its setting
 * identifier, the key's toString), which this screen hosts.
 */
class BarcodeSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On re-creation the child fragment manager restores the list itself.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(view.id, SettingContainerFragment.newInstance(
                    arguments?.getString(SettingContainerFragment.ARG_SETTING_IDENTIFIER)
                        ?: CameraSettingKey.BarcodeAppendTimeout.toString()))
                .commit()
        }
    }
}
