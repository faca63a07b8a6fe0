package app.gallery2;

/**
 * Defines the contract that requires the generated component to provide to the model injection.
 */
public interface GalleryModeInjector {
  void inject(GalleryModeFragment fragment);
}
