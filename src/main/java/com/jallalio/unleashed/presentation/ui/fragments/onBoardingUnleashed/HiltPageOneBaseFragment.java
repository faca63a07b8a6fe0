/*
 * Base for OnBoardingUnleashedPageOneFragment that attaches it to Hilt. Attaching wraps the host
 * context with this fragment, creates a single FragmentComponentManager on demand and has the
 * PageOneComponent inject the subclass. The overridden getContext, layout inflater and ViewModel
 * factory hand out Hilt-aware objects in place of the plain host ones. Because the wrapper is only
 * built while null and injection is guarded by a flag, both onAttach overloads can run without
 * repeating work.
 */
package com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import di.PageOneComponent;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

abstract class HiltPageOneBaseFragment extends Fragment implements GeneratedComponentManager<Object> {
  private ContextWrapper componentContext;
  /**
   * Volatile, so a manager published under the lock is visible to the unlocked read in
   * getComponentManager.
   */
  private volatile FragmentComponentManager componentManager;
  private final Object componentLock = new Object();
  private boolean injected = false;
  /**
   * Taken from the Hilt flag at wrapper creation; true lets getContext return the wrapper even
   * after the host context becomes null.
   */
  private boolean contextCheckPassed;

  /**
   * Creates the component context wrapper on first use.
   */
  private void ensureContextWrapper() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextCheckPassed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  /**
   * Returns the {@link FragmentComponentManager}, creating it once.
   */
  public final FragmentComponentManager getComponentManager() {
    // A thread that waited on the lock finds the manager already built by the inner check and
    // skips creating another.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the {@link FragmentComponentManager}.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void injectIfNeeded() {
    if (!injected) {
      // The flag is raised first, so whichever onAttach overload runs second does nothing; the
      // cast matches the subclass that extends this base.
      injected = true;
      ((PageOneComponent) generatedComponent()).injectPageOneFragment((OnBoardingUnleashedPageOneFragment)
              UnsafeCasts.unsafeCast(this)
      );
    }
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
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // The check fails if a stored wrapper belongs to a different activity than the one now
    // attaching.
    Preconditions.checkState(
        wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    ensureContextWrapper();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    injectIfNeeded();
  }

  @Override
  public Context getContext() {
    // With no wrapper yet, contextCheckPassed is false, so a detached fragment gets null and
    // ensureContextWrapper below always sees a non-null base context.
    if (super.getContext() == null && !contextCheckPassed) {
      return null;
    }
    ensureContextWrapper();
    return componentContext;
  }
}
