/*
 * Base for the add-tag form fragment that hooks it into Hilt, for view models derived from
 * BaseTagModifyViewModel. The host context is wrapped by FragmentComponentManager, AddTagFragment
 * fields are injected through the generated component, and view models come from the Hilt default
 * factory. Both attach callbacks wrap before injecting, and each step is guarded, so a second
 * callback changes nothing. The component manager is created on first use and reused afterwards.
 */
package app.tags;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import projectedit.BaseFormFragment;
import projectedit.BaseTagModifyViewModel;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltAddTagFragment<VIEWMODEL extends BaseTagModifyViewModel, BINDING extends androidx.viewbinding.ViewBinding> extends BaseFormFragment<VIEWMODEL, BINDING> implements GeneratedComponentManager<Object> {
    /**
     * Flipped before inject is called, so a throwing injection is never attempted again.
     */
    private boolean injected;
    private ContextWrapper contextWrapper;
    /**
     * Volatile so that a thread skipping the lock in getComponentManager sees a completely built
     * manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock;
    /**
     * Set when the wrapper is first built; while false, getContext yields null whenever the host
     * context is null.
     */
    private boolean hasHiltContext;

    public HiltAddTagFragment() {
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
        // The inflater is cloned into the context from createContextWrapper, so inflated
        // views do not get the raw host context.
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
     * Invoked at most once per instance while holding componentLock; overridable by subclasses.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    // Injects the fragment's fields only once
    protected void injectIfNeeded() {
        if(!this.injected) {
            // Requires the concrete fragment to be an AddTagFragment and the component an
            // AddTagInjector; otherwise the casts on the next line fail.
            this.injected = true;
            ((AddTagInjector)this.generatedComponent()).inject(((AddTagFragment)UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt receives the superclass factory as its delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // True on first attach (wrapper still null) or when findActivity(wrapper) is this activity. Otherwise
        // false is passed to Preconditions.checkState with the retain message.
        boolean sameActivity = wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity ? true : false;
        Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // Wrapping comes first so that getContext() already returns the wrapper during injection.
        this.initContext();
        this.injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        // This path skips the retain check; if the Activity overload already ran in this attach,
        // both calls below do nothing.
        super.onAttach(context);
        this.initContext();
        this.injectIfNeeded();
    }

    @Override
    public Context getContext() {
        // Example: once detached, super.getContext() is null, so the result is null with the flag
        // false and the earlier wrapper with it true.
        if(super.getContext() == null && !this.hasHiltContext) {
            return null;
        }
        this.initContext();
        return this.contextWrapper;
    }
}
