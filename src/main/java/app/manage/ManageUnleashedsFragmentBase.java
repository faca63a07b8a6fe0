/*
 * Ties a fragment to a Hilt-generated component for field injection. Each attach wraps the base
 * context once through initContext, then inject obtains the component from a
 * FragmentComponentManager created on first use and has it populate the fragment, doing so only
 * once. Both getContext and the inflater return component-aware contexts, and the default view
 * model factory is wrapped by Hilt.
 */
package app.manage;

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

public abstract class ManageUnleashedsFragmentBase<
    VIEWMODEL extends ViewModel,
    BINDING extends androidx.viewbinding.ViewBinding>
    extends BaseViewModelFragment<VIEWMODEL, BINDING>
    implements GeneratedComponentManager<Object> {
  private ContextWrapper componentContext;

  /**
   * Set from the FragmentGetContextFix flag; when the fix is disabled it lets getContext return
   * the wrapper even after the fragment loses its base context.
   */
  private boolean contextChecked;

  /**
   * Read without the lock first, and volatile so a manager created by another thread is seen fully
   * constructed.
   */
  private volatile FragmentComponentManager componentManager;

  private boolean initialized;

  private final Object componentManagerLock = new Object();

  @Override
  public Context getContext() {
    // Without a base context, null is returned unless the context check allowed otherwise.
    if (super.getContext() == null && !contextChecked) {
      return null;
    }
    initContext();
    return componentContext;
  }

  private void initContext() {
    if (componentContext == null) {
      // Created from the first attached context only; later attaches reuse it.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextChecked = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning with a wrapped context gives inflated views a context tied to this fragment's
    // component.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    // User cannot override this method.
    return getComponentManager().generatedComponent();
  }

  public final FragmentComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /** Injects this fragment's fields once. */
  protected void inject() {
    if (!initialized) {
      // Marked before the call, so injection is not retried if both onAttach overloads run or the
      // component's inject throws.
      initialized = true;
      ((ManageUnleashedsInjector) generatedComponent())
        .inject(((ManageUnleashedsFragment) UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt wraps the superclass factory, which stays in use for view models Hilt does not provide.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A retained fragment must not be attached to a different activity.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    inject();
  }

}
