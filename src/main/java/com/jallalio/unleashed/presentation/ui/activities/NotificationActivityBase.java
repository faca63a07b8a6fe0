/*
 * Lets a generated dependency-injection component fill the fields of the concrete
 * NotificationActivity, building directly on AppCompatActivity. The constructor registers a
 * listener, and once a context exists, injectActivity gets the generated component through the
 * lazily built component manager. It casts that component to NotificationActivityInjector and
 * passes itself in, so this object must really be a NotificationActivity or the cast throws. The
 * same manager backs generatedComponent, and the view-model factory wraps the inherited default
 * one.
 */
package com.jallalio.unleashed.presentation.ui.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class NotificationActivityBase extends AppCompatActivity implements GeneratedComponentManager<Object> {
	/**
	 * Volatile so a thread that reads it outside the lock sees a fully built manager.
	 */
	private volatile ActivityComponentManager componentManager;
	private final Object componentLock = new Object();
	private boolean injected;

	NotificationActivityBase() {
		this.injected = false;
		this.registerInjectionListener();
	}

	// Injects the activity once a context is available.
	private void registerInjectionListener() {
		this.addOnContextAvailableListener(new OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				NotificationActivityBase.this.injectActivity();
			}
		});
	}

	// Double-checked locking so the component manager is created only once.
	public final ActivityComponentManager getComponentManager() {
		if (this.componentManager == null) {
			synchronized(this.componentLock) {
				if (this.componentManager == null) {
					this.componentManager = this.createComponentManager();
				}
			}
		}

		return this.componentManager;
	}

	protected ActivityComponentManager createComponentManager() {
		return new ActivityComponentManager(this);
	}

	protected void injectActivity() {
		// The flag is set before injecting, so later context callbacks do nothing and each
		// instance is injected once.
		if (!this.injected) {
			this.injected = true;
			((NotificationActivityInjector)this.generatedComponent()).inject((NotificationActivity) UnsafeCasts.unsafeCast(this));
		}

	}

	@Override
	public final Object generatedComponent() {
		return this.getComponentManager().generatedComponent();
	}

	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
	}
}
