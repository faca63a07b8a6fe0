/*
 * Single static setter that stores a CrashlyticsManager in the NotificationActivity field, null
 * included.
 */
package com.jallalio.unleashed.presentation.ui.activities;

import app.crashlytics.CrashlyticsManager;

public final class NotificationMembersInjector {
  public static void injectFirebaseCrashlyticsManager(NotificationActivity instance,
      CrashlyticsManager dependency) {

    instance.firebaseCrashlyticsManager = dependency;
  }
}
