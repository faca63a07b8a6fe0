/*
 * Bundles the inject contracts of seven activities into one abstract type with no members of its
 * own. It adds the activity component, the activity entry point for default view-model factories,
 * and the entry points that build fragment and view components. An object of a concrete subclass
 * can be cast to any of those interfaces. An activity whose injector is not listed here has no
 * inject method on this type.
 */
package app.camera.settings;

import app.main.MainActivityInjector;

import com.jallalio.unleashed.presentation.ui.activities.AddUnleashedActivityInjector;
import com.jallalio.unleashed.presentation.ui.activities.NotificationActivityInjector;
import com.jallalio.unleashed.presentation.ui.activities.OnBoardingActivityInjector;
import com.jallalio.unleashed.presentation.ui.activities.OnBoardingEntaggedActivityInjector;
import com.jallalio.unleashed.presentation.ui.activities.SendLogsActivityInjector;
import com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivityInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityComponentBase implements AddUnleashedActivityInjector, NotificationActivityInjector, OnBoardingActivityInjector, OnBoardingEntaggedActivityInjector, SendLogsActivityInjector, SplashScreenActivityInjector, MainActivityInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
}
