/*
 * Abstract service component type that adds the location service's inject contract.
 */
package app.camera.settings;

import com.jallalio.unleashed.services.LocationServiceInjector;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ServiceComponentBase implements LocationServiceInjector, ServiceComponent, GeneratedComponent {
}
