/*
 * Copies each injected dependency into the matching field of a device search fragment, one static
 * setter per field. Every setter is a single assignment with no checks, so a null argument leaves
 * the field null. The fields must stay non-private for these same-package assignments to compile.
 */
package com.jallalio.unleashed.presentation.ui.fragments.addUnleashed;

import app.camera.settings.CameraSettingsProvider;
import app.devices.ResourceProvider;
import app.devices.UnleashedManager;
import app.gallery.RequirementsManager;
import app.search.DeviceSearchManager;
import camera.settings2.ManagerRegistry;

public final class DeviceSearchFragmentInjector {
  public static void setBleConnector(DeviceSearchFragment injectedFragment, DeviceSearchManager bleConnector) {
    // bleConnector and scanner share the type DeviceSearchManager but are set by separate calls,
    // so each receives whatever instance it is passed.
    injectedFragment.bleConnector = bleConnector;
  }

  public static void setDeviceStore(DeviceSearchFragment injectedFragment, UnleashedManager deviceStore) {
    injectedFragment.deviceStore = deviceStore;
  }

  public static void setLocationChecker(DeviceSearchFragment injectedFragment,
      RequirementsManager locationChecker) {
    injectedFragment.locationChecker = locationChecker;
  }

  public static void setStringProvider(DeviceSearchFragment injectedFragment,
      ResourceProvider stringProvider) {
    injectedFragment.stringProvider = stringProvider;
  }

  public static void setScanner(DeviceSearchFragment injectedFragment, DeviceSearchManager scanner) {
    // The scanner set here is the instance onStart and onStop use to add and remove the scan
    // callback.
    injectedFragment.scanner = scanner;
  }

  public static void setPluralProvider(DeviceSearchFragment injectedFragment,
      CameraSettingsProvider pluralProvider) {
    injectedFragment.pluralProvider = pluralProvider;
  }

  public static void setPairingConfig(DeviceSearchFragment injectedFragment,
      ManagerRegistry pairingConfig) {
    // pairingConfig is what the item click passes when it builds a new device from a scan row.
    injectedFragment.pairingConfig = pairingConfig;
  }
}
