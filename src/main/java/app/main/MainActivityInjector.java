package app.main;

import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity;

/**
 * Defines the contract that requires the generated component to provide to the model injection.
 */
public interface MainActivityInjector {
  /**
   * The generated component implements this to fill the activity's injected fields.
   */
  void inject(MainActivity activity);
}
