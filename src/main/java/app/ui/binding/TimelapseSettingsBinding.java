/*
 * Binds a CardView-rooted layout with two TimelapseSettingContainerView rows and a separator view
 * between them. bind takes the card from the root itself and looks up the three child ids in
 * order. It throws with the resource name of the first id that is missing, and otherwise returns
 * an instance with no null fields.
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
public final class TimelapseSettingsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as rootView: bind casts the root to CardView rather than looking this field up
   * by id.
   */
  @NonNull
  public final CardView settingsCard;

  @NonNull
  public final TimelapseSettingContainerView microstepSetting;

  @NonNull
  public final TimelapseSettingContainerView totalSetting;

  @NonNull
  public final View secondarySeparator;

  /**
   * Private, so instances come only from bind once every lookup has succeeded.
   */
  private TimelapseSettingsBinding(@NonNull CardView rootView, @NonNull CardView settingsCard,
      @NonNull TimelapseSettingContainerView microstepSetting,
      @NonNull TimelapseSettingContainerView totalSetting,
      @NonNull View secondarySeparator) {
    this.rootView = rootView;
    this.settingsCard = settingsCard;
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
  public static TimelapseSettingsBinding bind(@NonNull View view) {
    int id;
    missingId: {
      // The root is not looked up or null-checked. If it is not a CardView, this cast throws
      // ClassCastException before any id check runs.
      CardView settingsCard = (CardView) view;

      id = R.id.microstep_setting;
      // Cast before the null check, so a view with this id of another class throws
      // ClassCastException, not the missing-view error.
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
      // The separator is a plain View, so it is taken without a cast and can fail only by being
      // absent.
      View secondarySeparator = ViewBindings.findChildViewById(view, R.id.secondary_separator);
      if (secondarySeparator == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as settingsCard, so both fields refer
      // to the same card.
      return new TimelapseSettingsBinding((CardView) view, settingsCard, microstepSetting,
          totalSetting, secondarySeparator);
    }
    // Reached only through a break; id still names the microstep, total or separator lookup that
    // returned null.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
