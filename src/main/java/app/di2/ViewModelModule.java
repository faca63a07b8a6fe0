/*
 * Forwards both lazyViewModel overloads unchanged to BottomSheetManager, one taking the owning
 * fragment plus a factory and one taking only the factory.
 */
package app.di2;

/** Static entry points that delegate to {@link BottomSheetManager}. */
public final class ViewModelModule extends ModuleBase {
  public static li.f_2 lazyViewModel(
      final BaseViewModelFragment fragment,
      final xi.a_2 lazyFactory
  ) {
    return BottomSheetManager.lazyViewModel(fragment, lazyFactory);
  }

  public static li.f_2 lazyViewModel(
      final xi.a_2 lazyFactory
  ) {
    return BottomSheetManager.lazyViewModel(lazyFactory);
  }
}
