/*
 * Writes injected dependencies directly into MainActivity fields through static setters. Going by
 * the assignments rather than method names, ActivityProvider lands in activityProvider,
 * ManagerRegistry in managers and ResourceProvider in resourcesManager.
 */
package app.main;

import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity;

import app.activity.ActivityProvider;
import app.devices.ResourceProvider;
import app.gallery.ManagerRegistry;

/**
 * Responsible for injecting the dependencies in the model class fields.
 */
public final class MainActivityFieldInjector {

  public static void setFactory(MainActivity activity, ActivityProvider injected) {
    activity.activityProvider = injected;
  }

  public static void setRepository(MainActivity activity, ManagerRegistry injected) {
    activity.managers = injected;
  }

  public static void setNavigator(MainActivity activity, ResourceProvider injected) {
    activity.resourcesManager = injected;
  }
}
