/*
 * Static setters that assign LocationService's fields one at a time. Parameter and field names
 * differ: setLocationClient stores an AppSettingsManager into appSettingsManager, and
 * setSessionStore stores an UnleashedManager into mainRepository.
 */
package com.jallalio.unleashed.services;

import android.app.NotificationManager;

import app.devices.UnleashedManager;
import app.gallery.AppSettingsManager;
import app.search.DeviceSearchManager;
import device.settings.LocationHandler;
import location.LocationProviderClient;

public final class LocationServiceFieldInjector {
  public static void setLocationClient(LocationService instance, AppSettingsManager locationClient) {
    instance.appSettingsManager = locationClient;
  }

  /**
   * Stores the DeviceSearchManager into the appPreferences field.
   */
  public static void setConfigProvider(LocationService instance,
      DeviceSearchManager configProvider) {
    instance.appPreferences = configProvider;
  }

  /**
   * Stores the LocationProviderClient into fusedLocationProviderClient.
   */
  public static void setEventTracker(LocationService instance, LocationProviderClient eventTracker) {
    instance.fusedLocationProviderClient = eventTracker;
  }

  public static void setSettingsStore(LocationService instance, LocationHandler settingsStore) {
    instance.locationHandler = settingsStore;
  }

  public static void setSessionStore(LocationService instance, UnleashedManager sessionStore) {
    instance.mainRepository = sessionStore;
  }

  public static void setNotificationManager(LocationService instance,
      NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }
}
