/*
 * Binds a ConstraintLayout-rooted row layout with an overlay view, a framed background, a
 * description label, a row indicator and a ComposeView, and no background image. bind checks the
 * five child ids in a fixed order, stops at the first one it cannot find and throws with that id's
 * resource name. Otherwise it passes the found views to the private constructor, so every field is
 * non-null.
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

public final class ComposeRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Plain View type, so bind takes the lookup result without a cast.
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
   * Private, so only bind creates instances, and it does so only after all five lookups succeed.
   */
  private ComposeRowBinding(@NonNull ConstraintLayout rootView, @NonNull View backgroundOverlay,
      @NonNull FrameLayout composeBackground, @NonNull TextView composeDescription,
      @NonNull ImageView composeRowIndicator,
      @NonNull ComposeView settingPreviewComposeview) {
    this.rootView = rootView;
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
  public static ComposeRowBinding bind(@NonNull View view) {
    int id;
    // The labeled block serves as an early exit: every null check breaks to the shared error code
    // below, and id still holds the id that failed.
    missingId: {
      id = R.id.background_overlay;
      // First in the order, so if the overlay and any later view are both missing, the overlay is
      // the one reported.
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
      // A class mismatch for this id throws ClassCastException here, which is distinct from the
      // missing-view error.
      ComposeView settingPreviewComposeview = (ComposeView) ViewBindings.findChildViewById(view, R.id.setting_preview_composeview);
      if (settingPreviewComposeview == null) {
        break missingId;
      }

      // Casting the root requires the bound view to be a ConstraintLayout; any other class throws
      // ClassCastException at this point.
      return new ComposeRowBinding((ConstraintLayout) view, backgroundOverlay, composeBackground,
          composeDescription, composeRowIndicator, settingPreviewComposeview);
    }
    // Reached only through a break; getResourceName gives the full resource name of the recorded
    // id for the exception message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
