/*
 * Gives an AppCompatTextView Hilt field injection at construction time. The constructor calls
 * injectIfNeeded, which asks generatedComponent for the Hilt component. That call lazily builds a
 * ViewComponentManager, and injectIfNeeded casts the component to ArrowViewInjector and hands it
 * this view as a TimelapseSettingsArrowView. The injected flag keeps injection to a single run per
 * instance.
 */
package com.jallalio.unleashed.presentation.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableTextView extends AppCompatTextView implements GeneratedComponentManager<Object> {

    // region "members"

    private ViewComponentManager componentManager;
    /**
     * Set before injecting, so any second call, including one made during injection, returns at
     * once.
     */
    private boolean injected;

    //endregion

    // region "lifecycle"

    InjectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectIfNeeded();
    }

    // endregion

    // region "setup dih"

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ViewComponentManager getComponentManager() {
        if (componentManager == null) {
            componentManager = createComponentManager();
        }
        return componentManager;
    }

    /**
     * Subclasses may override this to supply another manager; getComponentManager calls it once
     * and caches the result.
     */
    protected ViewComponentManager createComponentManager() {
        return new ViewComponentManager(this, false);
    }

    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            // The casts throw ClassCastException unless the component implements ArrowViewInjector
            // and UnsafeCasts.unsafeCast(this) yields a TimelapseSettingsArrowView.
            ArrowViewInjector injector = (ArrowViewInjector) generatedComponent();
            injector.inject((TimelapseSettingsArrowView) UnsafeCasts.unsafeCast(this));
        }
    }

    // endregion
}
