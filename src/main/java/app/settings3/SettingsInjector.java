package app.settings3;

/**
 * The object returned by generatedComponent() is cast to this to inject AppSettingsFragment.
 */
public interface SettingsInjector {
    void inject(AppSettingsFragment fragment);
}
