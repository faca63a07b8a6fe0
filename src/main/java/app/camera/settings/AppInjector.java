/*
 * Declares the one call a component must offer to fill the fields of an App instance.
 */
package app.camera.settings;

import com.jallalio.unleashed.App;

public interface AppInjector {
    void inject(App instance);
}
