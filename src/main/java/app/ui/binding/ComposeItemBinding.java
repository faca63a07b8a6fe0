/*
 * Binds a ConstraintLayout-rooted item layout with a background image, a plain overlay view, a
 * framed background, a description label, a row indicator and a ComposeView. It uses the same ids
 * as the detail binding but leaves out the icon and remaining-time views. bind checks the six ids
 * in order, throws at the first one that is missing, and otherwise builds an instance whose fields
 * are all non-null.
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

public final class ComposeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView composeBackgroundImage;

  /**
   * Declared as plain View, so any view class with this id is accepted without a cast.
   */
  @NonNull
  public final View backgroundOverlay;

  @NonNull
  public final FrameLayout composeBackground;

  @NonNull
  public final TextView composeDescription;

  @NonNull
  public final ImageView composeRowIndicator;

  @NonNull
  public final ComposeView settingPreviewComposeview;

  /**
   * Private; instances come only from bind, after every lookup has succeeded.
   */
  private ComposeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView composeBackgroundImage, @NonNull View backgroundOverlay,
      @NonNull FrameLayout composeBackground, @NonNull TextView composeDescription,
      @NonNull ImageView composeRowIndicator,
      @NonNull ComposeView settingPreviewComposeview) {
    this.rootView = rootView;
    this.composeBackgroundImage = composeBackgroundImage;
    this.backgroundOverlay = backgroundOverlay;
    this.composeBackground = composeBackground;
    this.composeDescription = composeDescription;
    this.composeRowIndicator = composeRowIndicator;
    this.settingPreviewComposeview = settingPreviewComposeview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeItemBinding bind(@NonNull View view) {
    int id;
    // Each step first records its id and then looks it up, so a break leaves id pointing at the
    // view that was not found.
    missingId: {
      id = R.id.compose_background_image;
      ImageView composeBackgroundImage = (ImageView) ViewBindings.findChildViewById(view, R.id.compose_background_image);
      if (composeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.background_overlay;
      // The only lookup without a cast, so it can fail only by being absent.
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

      id = R.id.compose_row_indicator;
      ImageView composeRowIndicator = (ImageView) ViewBindings.findChildViewById(view, R.id.compose_row_indicator);
      if (composeRowIndicator == null) {
        break missingId;
      }

      id = R.id.setting_preview_composeview;
      // A view with this id of another class throws ClassCastException here instead of the
      // missing-view NullPointerException.
      ComposeView settingPreviewComposeview = (ComposeView) ViewBindings.findChildViewById(view, R.id.setting_preview_composeview);
      if (settingPreviewComposeview == null) {
        break missingId;
      }

      // Reached only after all six checks pass. The root cast throws ClassCastException if the
      // bound view is not a ConstraintLayout.
      return new ComposeItemBinding((ConstraintLayout) view, composeBackgroundImage,
          backgroundOverlay, composeBackground, composeDescription, composeRowIndicator,
          settingPreviewComposeview);
    }
    // Turns the recorded numeric id into its package:type/entry name, so the message shows a
    // readable name for the missing view.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
