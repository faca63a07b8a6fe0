/*
 * Abstract view-with-fragment component type with no members of its own.
 */
package app.camera.settings;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ProviderComponentBase implements ViewWithFragmentComponent, GeneratedComponent {
}
