/*
 * Static setters that assign the page-one fragment's package-private sessionStore and session
 * fields, reachable because they share its package.
 */
package com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed;

import app.devices.UnleashedManager;
import app.unleashed.VirtualCameraController;

public final class PageOneFieldInjector {
  public static void setSessionStore(OnBoardingUnleashedPageOneFragment instance,
      UnleashedManager sessionStore) {
    instance.sessionStore = sessionStore;
  }

  public static void setSession(OnBoardingUnleashedPageOneFragment instance,
      VirtualCameraController session) {
    instance.session = session;
  }
}
