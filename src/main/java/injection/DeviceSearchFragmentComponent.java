package injection;

import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.DeviceSearchFragment;

/**
 * Entry point the fragment component offers DeviceSearchFragmentBase to fill DeviceSearchFragment's
 * fields (Hilt's generated injector for the fragment).
 */
public interface DeviceSearchFragmentComponent {
    void injectDeviceSearchFragment(DeviceSearchFragment fragment);
}
