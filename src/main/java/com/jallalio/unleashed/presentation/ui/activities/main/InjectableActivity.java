/*
 * Connects the activity to a generated dependency-injection component. The constructor registers a
 * listener that injects the activity once its context becomes available. The component manager is
 * created lazily behind a double-checked lock. Injection and generatedComponent() share that one
 * manager, and the default view-model factory is wrapped so view models are also served from it.
 * Injection casts this to MainActivity, so the concrete subclass must be that type.
 */
package com.jallalio.unleashed.presentation.ui.activities.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.jallalio.unleashed.presentation.ui.activities.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import app.main.MainActivityInjector;

public abstract class InjectableActivity extends BaseActivity implements GeneratedComponentManager<Object> {

    /**
     * Volatile so the unlocked first check in getActivityComponentManager sees a fully built
     * manager, while the lock is only taken until one exists.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    /**
     * Makes injectActivity run the inject call at most once, even if the context listener fires
     * again.
     */
    private boolean injected = false;

    InjectableActivity(Lifecycle.State lifecycleState) {
        super(lifecycleState);
        // Registered during construction so the listener is in place before the framework reports
        // the context as available.
        registerInjection();
    }

    private void registerInjection() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    // Component management

    public final ActivityComponentManager getActivityComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void injectActivity() {
        if (!injected) {
            injected = true;
            ((MainActivityInjector) generatedComponent()).inject((MainActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getActivityComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The super factory is passed in as the fallback that the returned factory wraps.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }


}
