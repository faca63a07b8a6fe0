/*
 * Binds the views of a ConstraintLayout-rooted layout that combines a background image, a plain
 * overlay view, a framed background, description and remaining-time labels, an icon, a row
 * indicator and a ComposeView. bind resolves the eight child ids one after another and returns a
 * fully populated instance only if every lookup succeeds. At the first missing id it leaves the
 * labeled block and throws a NullPointerException that names that id. getRoot returns the view
 * that was passed to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalio.unleashed.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposeDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView composeBackgroundImage;

  /**
   * Typed as plain View, so bind does not cast it, and a view of any class carrying this id is
   * accepted.
   */
  @NonNull
  public final View backgroundOverlay;

  @NonNull
  public final FrameLayout composeBackground;

  @NonNull
  public final TextView composeDescription;

  @NonNull
  public final ImageView composeIcon;

  @NonNull
  public final ImageView composeRowIndicator;

  @NonNull
  public final TextView composeTimeRemaining;

  /**
   * A ComposeView hosts Compose content inside this classic view layout; the binding only holds
   * it, and content must be set on it elsewhere.
   */
  @NonNull
  public final ComposeView settingPreviewComposeview;

  /**
   * Private; bind is the only path to an instance, and it passes only non-null views.
   */
  private ComposeDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView composeBackgroundImage, @NonNull View backgroundOverlay,
      @NonNull FrameLayout composeBackground, @NonNull TextView composeDescription,
      @NonNull ImageView composeIcon, @NonNull ImageView composeRowIndicator,
      @NonNull TextView composeTimeRemaining, @NonNull ComposeView settingPreviewComposeview) {
    this.rootView = rootView;
    this.composeBackgroundImage = composeBackgroundImage;
    this.backgroundOverlay = backgroundOverlay;
    this.composeBackground = composeBackground;
    this.composeDescription = composeDescription;
    this.composeIcon = composeIcon;
    this.composeRowIndicator = composeRowIndicator;
    this.composeTimeRemaining = composeTimeRemaining;
    this.settingPreviewComposeview = settingPreviewComposeview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeDetailBinding bind(@NonNull View view) {
    // Holds the id of the lookup in progress, so the code after the block can report which view
    // was missing.
    int id;
    // The lookups run in declaration order and the first failure wins: if both compose_icon and
    // compose_time_remaining are absent, only compose_icon is reported.
    missingId: {
      id = R.id.compose_background_image;
      ImageView composeBackgroundImage = (ImageView) ViewBindings.findChildViewById(view, R.id.compose_background_image);
      if (composeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.background_overlay;
      // No cast is needed here because the field is a plain View, so this step can only fail when
      // the id is missing, never because of a class mismatch.
      View backgroundOverlay = ViewBindings.findChildViewById(view, R.id.background_overlay);
      if (backgroundOverlay == null) {
        break missingId;
      }

      id = R.id.compose_background;
      FrameLayout composeBackground = (FrameLayout) ViewBindings.findChildViewById(view, R.id.compose_background);
      if (composeBackground == null) {
        break missingId;
      }

      id = R.id.compose_description;
      TextView composeDescription = (TextView) ViewBindings.findChildViewById(view, R.id.compose_description);
      if (composeDescription == null) {
        break missingId;
      }

      id = R.id.compose_icon;
      ImageView composeIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.compose_icon);
      if (composeIcon == null) {
        break missingId;
      }

      id = R.id.compose_row_indicator;
      ImageView composeRowIndicator = (ImageView) ViewBindings.findChildViewById(view, R.id.compose_row_indicator);
      if (composeRowIndicator == null) {
        break missingId;
      }

      id = R.id.compose_time_remaining;
      TextView composeTimeRemaining = (TextView) ViewBindings.findChildViewById(view, R.id.compose_time_remaining);
      if (composeTimeRemaining == null) {
        break missingId;
      }

      id = R.id.setting_preview_composeview;
      // A view with this id that is not a ComposeView throws ClassCastException on this line,
      // before the null check is reached.
      ComposeView settingPreviewComposeview = (ComposeView) ViewBindings.findChildViewById(view, R.id.setting_preview_composeview);
      if (settingPreviewComposeview == null) {
        break missingId;
      }

      // The root cast requires the bound view to be a ConstraintLayout; any other root class
      // throws ClassCastException even after all children were found.
      return new ComposeDetailBinding((ConstraintLayout) view, composeBackgroundImage,
          backgroundOverlay, composeBackground, composeDescription, composeIcon,
          composeRowIndicator, composeTimeRemaining, settingPreviewComposeview);
    }
    // Reached only through a break. The message holds the resource name of the last id assigned,
    // not its raw integer.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
