/*
 * Binds a CardView-rooted layout with three TimelapseSettingContainerView rows for the interval,
 * microstep and total settings, with a separator view before and after the microstep row. bind
 * uses the root itself as the card and checks the five child ids in layout order. At the first id
 * it cannot find, it throws with that id's resource name; otherwise it returns a complete
 * instance.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Contains different rows to configure timelapse settings
 */
public final class TimelapseSettingsCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as rootView, because bind fills both from the root view.
   */
  @NonNull
  public final CardView settingsCard;

  @NonNull
  public final TimelapseSettingContainerView intervalSetting;

  /**
   * Typed as plain View, so bind takes the lookup result without a cast.
   */
  @NonNull
  public final View primarySeparator;

  @NonNull
  public final TimelapseSettingContainerView microstepSetting;

  @NonNull
  public final TimelapseSettingContainerView totalSetting;

  @NonNull
  public final View secondarySeparator;

  /**
   * Private; the parameter order must match bind's return call, because the two separators and the
   * three setting rows share types and a swapped order would still compile.
   */
  private TimelapseSettingsCardBinding(@NonNull CardView rootView, @NonNull CardView settingsCard,
      @NonNull TimelapseSettingContainerView intervalSetting, @NonNull View primarySeparator,
      @NonNull TimelapseSettingContainerView microstepSetting,
      @NonNull TimelapseSettingContainerView totalSetting,
      @NonNull View secondarySeparator) {
    this.rootView = rootView;
    this.settingsCard = settingsCard;
    this.intervalSetting = intervalSetting;
    this.primarySeparator = primarySeparator;
    this.microstepSetting = microstepSetting;
    this.totalSetting = totalSetting;
    this.secondarySeparator = secondarySeparator;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelapseSettingsCardBinding bind(@NonNull View view) {
    int id;
    missingId: {
      // The cast to CardView happens first. A root of any other class throws ClassCastException,
      // not the missing-view error.
      CardView settingsCard = (CardView) view;
      id = R.id.interval_setting;
      TimelapseSettingContainerView intervalSetting = (TimelapseSettingContainerView) ViewBindings.findChildViewById(view, R.id.interval_setting);
      if (intervalSetting == null) {
        break missingId;
      }

      id = R.id.primary_separator;
      // Checked after the interval row, so if the interval row is also missing, only the interval
      // row is reported.
      View primarySeparator = ViewBindings.findChildViewById(view, R.id.primary_separator);
      if (primarySeparator == null) {
        break missingId;
      }

      id = R.id.microstep_setting;
      TimelapseSettingContainerView microstepSetting = (TimelapseSettingContainerView) ViewBindings.findChildViewById(view, R.id.microstep_setting);
      if (microstepSetting == null) {
        break missingId;
      }

      id = R.id.total_setting;
      TimelapseSettingContainerView totalSetting = (TimelapseSettingContainerView) ViewBindings.findChildViewById(view, R.id.total_setting);
      if (totalSetting == null) {
        break missingId;
      }

      id = R.id.secondary_separator;
      View secondarySeparator = ViewBindings.findChildViewById(view, R.id.secondary_separator);
      if (secondarySeparator == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; settingsCard and rootView both hold the root
      // card.
      return new TimelapseSettingsCardBinding((CardView) view, settingsCard, intervalSetting,
          primarySeparator, microstepSetting, totalSetting, secondarySeparator);
    }
    // Shared failure path: the message carries the full resource name of whichever id was assigned
    // last before the break.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
