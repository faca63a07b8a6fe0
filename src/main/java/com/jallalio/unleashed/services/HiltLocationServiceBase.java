/*
 * Base for LocationService that gets a Hilt component through a ServiceComponentManager created on
 * demand and injects the subclass once, during onCreate.
 */
package com.jallalio.unleashed.services;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class HiltLocationServiceBase extends Service implements GeneratedComponentManager<Object> {
  private volatile ServiceComponentManager componentManager;
  private final Object componentLock = new Object();
  private boolean injected = false;

  /**
   * Package-private constructor, so only classes in this package can extend the base.
   */
  HiltLocationServiceBase() {}

  /**
   * Returns the {@link ServiceComponentManager}, creating it once.
   */
  public final ServiceComponentManager getComponentManager() {
    // Double-checked on a volatile field: the inner check keeps a thread that waited on the lock
    // from creating a second manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the {@link ServiceComponentManager}.
   */
  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  /**
   * Injects the service.
   */
  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so the fields are set before a subclass's onCreate
    // continues past its super call.
    injectIfNeeded();
    super.onCreate();
  }

  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((LocationServiceInjector) generatedComponent())
          .injectLocationService((LocationService) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
}
