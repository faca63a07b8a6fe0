package app.manage;

import app.devices.ResourceProvider;
import app.devices.ThemeValues;

/**
 * Responsible for injecting the dependencies in the model class fields.
 */
public final class ManageUnleashedsFieldInjector {

  /**
   * The names mislead: setNavigator sets colors and setImageLoader sets resourcesManager.
   */
  public static void setNavigator(ManageUnleashedsFragment fragment, ThemeValues injected) {
    fragment.colors = injected;
  }

  public static void setImageLoader(ManageUnleashedsFragment fragment, ResourceProvider injected) {
    fragment.resourcesManager = injected;
  }
}
