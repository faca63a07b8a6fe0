/*
 * Static setters, one per SendLogsActivity field, each assigning its dependency directly with no
 * checks or copying. A null is stored as is, and a repeated call overwrites the earlier value. The
 * setters touch separate fields, so any order of calls gives the same result.
 */
package com.jallalio.unleashed.presentation.ui.activities;

import app.bluetooth.BluetoothConnector;
import app.devices.UnleashedManager;
import app.gallery.ManagerInitializer;
import app.gallery.ManagerRegistry;
import app.storage.localsource.UnleashedLocalSource;
import app.logging.FileLoggingManager;
import app.activity.ActivityProvider;

public final class SendLogsMembersInjector {
  public static void injectActivityProvider(SendLogsActivity instance, ActivityProvider dependency) {
    instance.activityProvider = dependency;
  }

  public static void injectBleManager(SendLogsActivity instance, BluetoothConnector dependency) {
    instance.bleManager = dependency;
  }

  public static void injectFileLoggingManager(SendLogsActivity instance,
      FileLoggingManager dependency) {

    instance.fileLoggingManager = dependency;
  }

  public static void injectMainRepository(SendLogsActivity instance, UnleashedManager dependency) {
    instance.mainRepository = dependency;
  }

  public static void injectManagerInitHelper(SendLogsActivity instance,
      ManagerInitializer dependency) {

    instance.managerInitHelper = dependency;
  }

  public static void injectManagers(SendLogsActivity instance, ManagerRegistry dependency) {
    instance.managers = dependency;
  }

  /**
   * The parameter is camera.settings2.ManagerRegistry, a different type from the imported
   * app.gallery.ManagerRegistry taken by injectManagers, so it is written with its full name.
   */
  public static void injectUnleashedCreationHelper(SendLogsActivity instance,
      camera.settings2.ManagerRegistry dependency) {

    instance.unleashedCreationHelper = dependency;
  }

  public static void injectUnleashedLocalSource(SendLogsActivity instance,
      UnleashedLocalSource dependency) {

    instance.unleashedLocalSource = dependency;
  }
}
