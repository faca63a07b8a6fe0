/*
 * Writes dependencies straight into fields of App, one static method per field, each taking the
 * target instance first and the value second. Method names do not match the fields they set, so go
 * by the field each body assigns, not by the method name.
 */
package app.camera.settings;

import app.crashlytics.CrashlyticsManager;
import app.gallery.ManagerInitializer;
import app.logging.CrashlyticsTree;
import app.logging.DedupingTree;
import app.logging.FileLoggingManager;
import com.jallalio.unleashed.App;
import com.jallalio.unleashed.ApplicationLifecycleListener;

/**
 * Sets the injected fields of {@link App}.
 */
public final class AppSetters {

  public static void setLifecycleListener(App app, ApplicationLifecycleListener listener) {
    app.applicationLifecycleListener = listener;
  }

  public static void setCrashReporter(App instance, CrashlyticsTree tree) {
    instance.crashlyticsLogTree = tree;
  }

  /**
   * Stores the handler in customUncaughtExceptionHandler; no settings store is involved.
   */
  public static void setSettingsStore(App instance, CrashLogHandler tree) {
    instance.customUncaughtExceptionHandler = tree;
  }

  /**
   * Stores the manager in fileLoggingManager.
   */
  public static void setNotifier(App instance, FileLoggingManager tree) {
    instance.fileLoggingManager = tree;
  }

  public static void setLogger(App instance, DedupingTree tree) {
    instance.fileLoggingTree = tree;
  }

  public static void setBillingClient(App instance, CrashlyticsManager tree) {
    instance.firebaseCrashlyticsManager = tree;
  }

  public static void setSyncManager(App instance, ManagerInitializer tree) {
    instance.managerInitHelper = tree;
  }

  /**
   * Stores the string in sessionID.
   */
  public static void setVersionName(App instance, String tree) {
    instance.sessionID = tree;
  }
}
