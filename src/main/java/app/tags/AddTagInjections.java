/*
 * Static setters that write injected theme values and a resource provider straight into
 * AddTagFragment fields, one field per method.
 */
package app.tags;

import app.devices.ResourceProvider;
import app.devices.ThemeValues;

public final class AddTagInjections {
    public static void injectColors(AddTagFragment fragment, ThemeValues injectedField) {
        fragment.colors = injectedField;
    }

    public static void injectResourcesManager(AddTagFragment fragment, ResourceProvider injectedField) {
        fragment.resourcesManager = injectedField;
    }
}
