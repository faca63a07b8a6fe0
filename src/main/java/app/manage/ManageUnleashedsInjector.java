package app.manage;

/**
 * The object returned by generatedComponent() is cast to this to inject ManageUnleashedsFragment.
 */
public interface ManageUnleashedsInjector {
    void inject(ManageUnleashedsFragment fragment);
}
