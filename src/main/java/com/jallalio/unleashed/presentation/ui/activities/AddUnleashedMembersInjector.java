/*
 * Static setters that assign each dependency straight to its AddUnleashedActivity field, with no
 * checks, so a null dependency is stored as is.
 */
package com.jallalio.unleashed.presentation.ui.activities;

import app.gallery.ManagerRegistry;
import app.activity.ActivityProvider;

public final class AddUnleashedMembersInjector {
  public static void injectActivityProvider(AddUnleashedActivity instance,
      ActivityProvider dependency) {

    instance.activityProvider = dependency;
  }

  public static void injectManagers(AddUnleashedActivity instance,
      ManagerRegistry dependency) {

    instance.managers = dependency;
  }
}
