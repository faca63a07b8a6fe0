/*
 * Base for the multi-camera timelapse fragment that hooks it into Hilt. The host context is
 * wrapped by FragmentComponentManager, TimelapseModeFragment fields are injected through the
 * generated component reached via g(), and view models come from the Hilt default factory. Each
 * attach callback wraps before injecting, and both steps are guarded, so repeated callbacks act
 * once. The component manager is built lazily and then shared.
 */
package app.timelapse2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.ui.multicamera.MultipleCameraBaseFragment;
import app.ui.multicamera.MultipleCameraBaseViewModel;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltTimelapseFragment<VIEWMODEL extends MultipleCameraBaseViewModel, BINDING extends androidx.viewbinding.ViewBinding> extends MultipleCameraBaseFragment<VIEWMODEL, BINDING> implements GeneratedComponentManager<Object> {
    /**
     * Set ahead of the inject call, so an injection that throws is not retried later.
     */
    private boolean injected;
    private ContextWrapper contextWrapper;
    /**
     * Volatile so the lock-free read in getComponentManager sees a manager that is fully
     * constructed.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock;
    /**
     * Recorded with the wrapper; while false, getContext returns null whenever the host context is
     * null.
     */
    private boolean hasHiltContext;

    public HiltTimelapseFragment() {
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
        // The inflater is cloned into a Hilt wrapper built around it, so views inflated here get
        // that wrapper instead of the raw host context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /**
     * Reads the component from the lazily built manager; generatedComponent(), and through it
     * injectIfNeeded, go through here.
     */
    public final Object g() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public final Object generatedComponent() {
        return g();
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
     * Called no more than once per instance, under componentLock; subclasses may override it.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    // Injects the fragment's fields only once
    protected void injectIfNeeded() {
        if(!this.injected) {
            // The concrete fragment has to be a TimelapseModeFragment and the component a
            // TimelapseInjector, or the casts on the next line fail.
            this.injected = true;
            ((TimelapseInjector)this.generatedComponent()).inject(((TimelapseModeFragment)UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory becomes the delegate Hilt uses.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // True on first attach (wrapper still null) or when d(wrapper) is this activity. Otherwise
        // Preconditions.checkState receives false with the retain message.
        boolean sameActivity = wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity ? true : false;
        Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // Wrapping precedes injection, so getContext() returns the wrapper while fields are set.
        this.initContext();
        this.injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        // No retain check here; when the Activity overload already ran during this attach, the
        // guards turn both calls below into no-ops.
        super.onAttach(context);
        this.initContext();
        this.injectIfNeeded();
    }

    @Override
    public Context getContext() {
        // Example: after detach super.getContext() is null, giving null with the flag false and
        // the earlier wrapper with it true.
        if(super.getContext() == null && !this.hasHiltContext) {
            return null;
        }
        this.initContext();
        return this.contextWrapper;
    }
}
