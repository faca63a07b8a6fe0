/*
 * Writes injected dependencies straight into GalleryModeFragment fields, one static setter per
 * field. Going by the assignments, ThemeValues goes to mediaHelper, GridLayoutHelper to
 * galleryModeScalingFactorHelper and CameraSettingsProvider to fileShareHelper.
 */
package app.gallery2;

import app.camera.settings.CameraSettingsProvider;
import app.devices.ThemeValues;
import app.layout.GridLayoutHelper;

/**
 * Responsible for injecting the dependencies in the model class fields.
 */
public final class GalleryModeFieldInjector {

  public static void setNavigator(GalleryModeFragment fragment, ThemeValues injected) {
    fragment.mediaHelper = injected;
  }

  public static void setAnalytics(GalleryModeFragment fragment, GridLayoutHelper injected) {
    fragment.galleryModeScalingFactorHelper = injected;
  }

  public static void setImageLoader(GalleryModeFragment fragment, CameraSettingsProvider injected) {
    fragment.fileShareHelper = injected;
  }
}
