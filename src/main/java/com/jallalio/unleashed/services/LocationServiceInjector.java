package com.jallalio.unleashed.services;

/**
 * Implemented by the generated component that HiltLocationServiceBase casts to.
 */
public interface LocationServiceInjector {
  /**
   * Injects dependencies into the LocationService instance.
   */
  void injectLocationService(LocationService locationService);
}
