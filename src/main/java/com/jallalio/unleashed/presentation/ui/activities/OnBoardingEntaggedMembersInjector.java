/*
 * Static setters, one per OnBoardingEntaggedActivity field, each assigning its dependency directly
 * with no checks. A null is stored as is, a repeated call overwrites the earlier value, and the
 * setters are independent of one another.
 */
package com.jallalio.unleashed.presentation.ui.activities;

import app.devices.UnleashedManager;
import app.gallery.ManagerRegistry;
import app.activity.ActivityProvider;

public final class OnBoardingEntaggedMembersInjector {
  public static void injectActivityProvider(OnBoardingEntaggedActivity instance,
      ActivityProvider dependency) {

    instance.activityProvider = dependency;
  }

  public static void injectMainRepository(OnBoardingEntaggedActivity instance,
      UnleashedManager dependency) {

    instance.mainRepository = dependency;
  }

  public static void injectManagers(OnBoardingEntaggedActivity instance,
      ManagerRegistry dependency) {

    instance.managers = dependency;
  }
}
