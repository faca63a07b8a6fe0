/*
 * Base fragment that gives its subclass a wrapped context, a lazily built fragment component and
 * one-time injection. Each onAttach overload calls super first, then builds the context wrapper
 * from the now-attached context, then runs inject. inject asks the component, reached through
 * getComponentManager, for a FragmentInjector and passes this fragment to it. The wrapper, the
 * lazily created manager and the injected flag are state shared by these steps. getContext, the
 * layout inflater and the ViewModel factory all expose the wrapped context or the component.
 */
package app.timelapse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import androidx.viewbinding.ViewBinding;

import presentation.interval.BaseIntervalViewModel;
import presentation.interval.BaseTimelapseSettingsFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

public abstract class InjectableFragment<
        VIEWMODEL extends BaseIntervalViewModel,
        BINDING extends ViewBinding>
        extends BaseTimelapseSettingsFragment<VIEWMODEL, BINDING>
        implements GeneratedComponentManager<Object> {
    /**
     * Built once by initContextWrapper and kept from then on; getContext returns it instead of the
     * plain fragment context.
     */
    private ContextWrapper contextWrapper;
    /**
     * Set from FragmentGetContextFix when the wrapper is built. When false, getContext returns
     * null whenever super.getContext() is null.
     */
    private boolean hasHiltContext;
    private final Object componentLock = new Object();
    /**
     * Volatile so that the double-checked locking in getComponentManager publishes a fully built
     * manager to other threads.
     */
    private volatile FragmentComponentManager componentManager;
    private boolean injected = false;

    private void initContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater defaultInflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned with the wrapped context, so views inflated by this fragment see
        // that context rather than the plain one.
        return defaultInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(defaultInflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(@NonNull android.app.Activity activity) {
        super.onAttach(activity);

        // Rejects an attach to a different activity than the one the existing wrapper came from.
        // The first attach passes because contextWrapper is still null.
        Preconditions.checkState(
            contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                + " should not be retained.");

        initContextWrapper();
        inject();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        initContextWrapper();
        inject();
    }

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

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Injects the fragment's dependencies once.
     */
    protected void inject() {
        // The flag limits injection to one run, even though either onAttach overload may call
        // inject each time the fragment attaches.
        if (!injected) {
            injected = true;
            // Both casts throw if the component does not implement FragmentInjector or this
            // fragment is not a TimelapseModeFragment.
            final FragmentInjector injector = ((FragmentInjector) generatedComponent());
            injector.inject2((TimelapseModeFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        if (super.getContext() == null && !hasHiltContext) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }
}
