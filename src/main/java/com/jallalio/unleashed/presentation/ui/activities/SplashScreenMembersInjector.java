/*
 * Static setters, one per SplashScreenActivity field, each assigning its dependency directly with
 * no checks or copying. A null is stored as is, and a repeated call overwrites the earlier value.
 * The setters touch separate fields, so any order of calls gives the same result.
 */
package com.jallalio.unleashed.presentation.ui.activities;

import app.bluetooth.BluetoothConnector;
import app.devices.ThemeValues;
import app.devices.UnleashedManager;
import app.gallery.ManagerInitializer;
import app.gallery.ManagerRegistry;
import app.storage.localsource.UnleashedLocalSource;
import app.activity.ActivityProvider;

public final class SplashScreenMembersInjector {
  public static void injectActivityProvider(SplashScreenActivity instance,
      ActivityProvider dependency) {

    instance.activityProvider = dependency;
  }

  public static void injectBleManager(SplashScreenActivity instance,
      BluetoothConnector dependency) {

    instance.bleManager = dependency;
  }

  public static void injectColors(SplashScreenActivity instance,
      ThemeValues dependency) {

    instance.colors = dependency;
  }

  public static void injectMainRepository(SplashScreenActivity instance,
      UnleashedManager dependency) {

    instance.mainRepository = dependency;
  }

  public static void injectManagerInitHelper(SplashScreenActivity instance,
      ManagerInitializer dependency) {

    instance.managerInitHelper = dependency;
  }

  public static void injectManagers(SplashScreenActivity instance, ManagerRegistry dependency
      ) {
    instance.managers = dependency;
  }

  /**
   * The parameter is camera.settings2.ManagerRegistry, a different type from the imported
   * app.gallery.ManagerRegistry taken by injectManagers, so it is written with its full name.
   */
  public static void injectUnleashedCreationHelper(SplashScreenActivity instance,
      camera.settings2.ManagerRegistry dependency) {

    instance.unleashedCreationHelper = dependency;
  }

  public static void injectUnleashedLocalSource(SplashScreenActivity instance,
      UnleashedLocalSource dependency) {

    instance.unleashedLocalSource = dependency;
  }
}
