/*
 * Application base that owns the app-wide component and injects the App once at startup. The
 * component manager calls the supplier to build the component from a module wrapping this
 * application, and generatedComponent() hands that component out. injectOnce() casts the component
 * to AppInjector and fills the App's fields.
 */
package app.camera.settings;

import android.app.Application;

import com.jallalio.unleashed.App;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseUnleashedApplication extends Application implements GeneratedComponentManager {
    private boolean injected = false;
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public final Object get() {
            return ApplicationComponents.builder().applicationContextModule(new ApplicationContextModule(BaseUnleashedApplication.this)).build();
        }
    });

    public final ApplicationComponentManager getComponentManager() {
        return this.componentManager;
    }

    protected void injectOnce() {
        // The cast to App inside this branch succeeds only when the running object is an App;
        // otherwise it throws ClassCastException.
        if (!this.injected) {
            // The flag is set before inject runs, so a repeated or nested call skips injection.
            this.injected = true;
            ((AppInjector)this.generatedComponent()).inject((App) UnsafeCasts.unsafeCast(this));
        }

    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection runs before the superclass onCreate, so the fields are already set when it
        // runs.
        this.injectOnce();
        super.onCreate();
    }
}
