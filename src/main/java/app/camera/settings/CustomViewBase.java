/*
 * Abstract view-component type that joins the inject contracts for the container and arrow views
 * with the view component, holding no members itself.
 */
package app.camera.settings;

import com.jallalio.unleashed.presentation.ui.customViews.ArrowViewInjector;
import com.jallalio.unleashed.presentation.ui.customViews.ContainerViewInjector;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class CustomViewBase implements ContainerViewInjector, ArrowViewInjector, ViewComponent, GeneratedComponent {
}
