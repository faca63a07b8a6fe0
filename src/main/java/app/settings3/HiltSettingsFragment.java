/*
 * Base for the settings fragment that hooks it into Hilt. The host context is wrapped by
 * FragmentComponentManager, AppSettingsFragment fields are injected through the generated
 * component, and view models come from the Hilt default factory. Each attach callback wraps the
 * context before injecting, and both steps guard themselves, so repeated callbacks wrap and inject
 * once. The component manager is built lazily and then shared.
 */
package app.settings3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.ui.base.BaseViewModelFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltSettingsFragment<VIEWMODEL extends ViewModel, BINDING extends androidx.viewbinding.ViewBinding> extends BaseViewModelFragment<VIEWMODEL, BINDING> implements GeneratedComponentManager<Object> {
    /**
     * Set before inject runs, so an injection that throws is not retried on a later attach.
     */
    private boolean injected;
    private ContextWrapper contextWrapper;
    /**
     * Volatile so the unlocked read in getComponentManager sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock;
    /**
     * Set together with the wrapper; while false, getContext returns null whenever the host
     * context is null.
     */
    private boolean hasHiltContext;

    public HiltSettingsFragment() {
        super();
        this.componentLock = new Object();
        this.injected = false;
    }

    // Wraps the host context once
    private void initContext() {
        if(this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned into the context from createContextWrapper, so views
        // inflated here do not use the raw host context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    // Creates the component manager lazily, with double-checked locking
    public final FragmentComponentManager getComponentManager() {
        if(this.componentManager == null) {
            synchronized(this.componentLock) {
                if(this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    /**
     * Runs at most once per instance, inside the lock; subclasses may override it.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    // Injects the fragment's fields only once
    protected void injectIfNeeded() {
        if(!this.injected) {
            // The concrete fragment must be an AppSettingsFragment and the component a
            // SettingsInjector, or the casts on the next line fail.
            this.injected = true;
            ((SettingsInjector)this.generatedComponent()).inject(((AppSettingsFragment)UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is handed to Hilt as the delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // This is true on first attach (no wrapper yet) or when findActivity(wrapper) is this activity.
        // Otherwise false goes to Preconditions.checkState with the retain message.
        boolean sameActivity = wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity ? true : false;
        Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // Wrapping first means getContext() already returns the wrapper while fields are injected.
        this.initContext();
        this.injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        // No retain check on this path; when the Activity overload has already run during this
        // attach, the guards make the two calls below no-ops.
        super.onAttach(context);
        this.initContext();
        this.injectIfNeeded();
    }

    @Override
    public Context getContext() {
        // Example: after detach super.getContext() is null, so this returns null when the flag is
        // false and the earlier wrapper when it is true.
        if(super.getContext() == null && !this.hasHiltContext) {
            return null;
        }
        this.initContext();
        return this.contextWrapper;
    }
}
