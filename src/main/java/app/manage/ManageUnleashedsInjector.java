package app.manage;

/** Injects the manage-units screen (its Hilt base asks its fragment component for this). */
public interface ManageUnleashedsInjector {
    void inject(ManageUnleashedsFragment fragment);
}
