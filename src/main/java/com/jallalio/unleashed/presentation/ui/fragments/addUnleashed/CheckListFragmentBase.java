/*
 * Provides Hilt injection for the checklist fragment. On attach it builds one ContextWrapper
 * around the host context and asks a lazily created FragmentComponentManager for the component
 * that injects the fragment's fields once. getContext returns that wrapper instead of the raw
 * context, and onGetLayoutInflater clones the inflater with a wrapper, so lookups made from this
 * fragment see its component. The default ViewModel factory is routed through Hilt's fragment
 * factory.
 */
package com.jallalio.unleashed.presentation.ui.fragments.addUnleashed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import injection.CheckListFragmentComponent;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

// Hilt base class that sets up the component and injects CheckListFragment when it is attached.
abstract class CheckListFragmentBase extends Fragment implements GeneratedComponentManager<Object> {

    /**
     * Declared volatile so the double-checked locking in getComponentManager never hands another
     * thread a partly built manager.
     */
    private volatile FragmentComponentManager componentManager;

    // Guards the lazy creation of componentManager.
    private final Object componentLock = new Object();

    /**
     * The androidx Fragment's onAttach(Context) also calls onAttach(Activity) when the host is an
     * activity, so both overrides below run on one attach. This flag keeps injection to a single
     * pass.
     */
    private boolean injected = false;

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    // Context wrapper handed out by getContext().
    private ContextWrapper componentContext;

    /**
     * Holds the result of the fix-disabled flag. When true, getContext keeps returning the cached
     * wrapper even after the fragment's own context becomes null.
     */
    private boolean usesHiltContext;

    /**
     * The wrapper is created only on the first call and reused afterwards. The flag is read from
     * the same base context.
     */
    private void initComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            usesHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    // Inflates views with a context wrapped around this fragment.
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // The inflater is cloned around a wrapper that also carries this fragment, so views
        // inflated from it get a fragment-aware context rather than only the activity's.
        LayoutInflater contextSpecficLayoutInflater = super.onGetLayoutInflater(bundle);
        return contextSpecficLayoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(contextSpecficLayoutInflater, this)
        );
    }

    // Creates the component manager once, with double-checked locking.
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws IllegalStateException when a wrapper already exists for a different activity,
        // which happens if the same fragment instance is attached to a second host.
        Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentContext();
        injectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initComponentContext();
        injectFragment();
    }

    @Override
    public Context getContext() {
        // While detached this returns null, as a plain Fragment does, unless the fix is disabled.
        if (super.getContext() == null && !usesHiltContext) {
            return null;
        }
        initComponentContext();
        return componentContext;
    }

    // Injects the fragment's fields only once.
    protected void injectFragment() {
        // injected is set before the component call, so a re-entrant attach during injection does
        // not start a second pass.
        if (!injected) {
            injected = true;
            ((CheckListFragmentComponent) generatedComponent()).injectCheckListFragment((CheckListFragment)
                    UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt gets the first chance to build ViewModels requested by this fragment; the
        // superclass factory is passed in as the fallback.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        // The manager builds the component on first request; injectFragment reaches it through
        // this method.
        return getComponentManager().generatedComponent();
    }
}
