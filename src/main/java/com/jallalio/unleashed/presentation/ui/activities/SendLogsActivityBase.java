package com.jallalio.unleashed.presentation.ui.activities;

import android.content.Context;

import androidx.lifecycle.p_2;
import androidx.lifecycle.v0_2;

import contextaware.ContextListener;
import dagger.hilt.android.internal.managers.a_2;
import hilt.ActivityContexts;
import hilt.GeneratedComponentProvider;
import hiltviewmodel.HiltViewModelFactories;

public abstract class SendLogsActivityBase extends BaseActivity implements GeneratedComponentProvider {
	/**
	 * Volatile so threads that skip the lock see a fully built manager.
	 */
	private volatile a_2 componentManager;
	private final Object componentLock = new Object();
	private boolean injected;

	SendLogsActivityBase(p_2.b_2 layout) {
		super(layout);
		this.injected = false;
		// Registered in the constructor, so subclasses need no call of their own to trigger
		// injection.
		this.registerInjectionListener();
	}

	// Injects the activity once a context is available.
	private void registerInjectionListener() {
		this.T(new ContextListener() {
			@Override
			public void onContextReady(Context context) {
				SendLogsActivityBase.this.injectActivity();
			}
		});
	}

	// Double-checked locking so the component manager is created only once.
	public final a_2 getComponentManager() {
		if (this.componentManager == null) {
			synchronized(this.componentLock) {
				if (this.componentManager == null) {
					this.componentManager = this.createComponentManager();
				}
			}
		}

		return this.componentManager;
	}

	/**
	 * Called at most once per instance, from getComponentManager under componentLock.
	 */
	protected a_2 createComponentManager() {
		return new a_2(this);
	}

	protected void injectActivity() {
		if (!this.injected) {
			// Set before injecting so repeated or re-entrant callbacks inject only once.
			this.injected = true;
			((SendLogsActivityInjector)this.generatedComponent()).inject((SendLogsActivity) ActivityContexts.cast(this));
		}

	}

	@Override
	public final Object generatedComponent() {
		return this.getComponentManager().g();
	}

	@Override
	public v0_2.b_2 m() {
		return HiltViewModelFactories.forActivity(this, super.m());
	}
}
