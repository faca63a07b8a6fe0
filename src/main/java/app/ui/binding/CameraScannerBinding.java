/*
 * Gives typed access to the views of the camera_scanner layout: a camera preview, text fields, two
 * Compose hosts, a scanner overlay and two included sub-layouts. inflate creates the tree and
 * defers to bind. bind checks each required id in turn, wraps the header and footer includes in
 * their own bindings, and builds an instance whose fields are all final. The first absent id stops
 * binding with a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView;
import com.jallalio.unleashed.presentation.ui.customViews.ScannerOverlay;

public final class CameraScannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingBinding headerRow;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final CameraInfoView cameraInfo;

  @NonNull
  public final PreviewView preview;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ComposeView composeStatus;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final AppCompatTextView badgeText;

  @NonNull
  public final ConstraintLayout overlayLayout;

  @NonNull
  public final ComposeView composeHint;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ScannerOverlay scannerOverlay;

  @NonNull
  public final ComposeRowBinding footerRow;

  private CameraScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingBinding headerRow, @NonNull ConstraintLayout contentLayout,
      @NonNull CardView previewCard, @NonNull CameraInfoView cameraInfo,
      @NonNull PreviewView preview, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull ComposeView composeStatus, @NonNull TextView counterText,
      @NonNull AppCompatTextView badgeText, @NonNull ConstraintLayout overlayLayout,
      @NonNull ComposeView composeHint, @NonNull TextView hintText,
      @NonNull ScannerOverlay scannerOverlay, @NonNull ComposeRowBinding footerRow) {
    this.rootView = rootView;
    this.headerRow = headerRow;
    this.contentLayout = contentLayout;
    this.previewCard = previewCard;
    this.cameraInfo = cameraInfo;
    this.preview = preview;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.composeStatus = composeStatus;
    this.counterText = counterText;
    this.badgeText = badgeText;
    this.overlayLayout = overlayLayout;
    this.composeHint = composeHint;
    this.hintText = hintText;
    this.scannerOverlay = scannerOverlay;
    this.footerRow = footerRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind always gets the new root itself; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.camera_scanner, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraScannerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // A break skips the return and goes to the error path with id still set to the failing lookup.
    // For example, with no preview_card view, id stays R.id.preview_card.
    missingId: {
      id = R.id.header_row;
      View headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }
      LoadingBinding binding_headerRow = LoadingBinding.bind(headerRow);

      // This cast throws ClassCastException if the root is not a ConstraintLayout. It happens
      // after the header check but before any other lookup, so a wrong root type can surface ahead
      // of a missing view.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.preview_card;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.camera_info;
      CameraInfoView cameraInfo = ViewBindings.findChildViewById(rootView, id);
      if (cameraInfo == null) {
        break missingId;
      }

      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.compose_top;
      ComposeView composeStatus = ViewBindings.findChildViewById(rootView, id);
      if (composeStatus == null) {
        break missingId;
      }

      id = R.id.counter_text;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = R.id.badge_text;
      AppCompatTextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.overlay_layout;
      ConstraintLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = R.id.compose_hint;
      ComposeView composeHint = ViewBindings.findChildViewById(rootView, id);
      if (composeHint == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.scanner_overlay;
      ScannerOverlay scannerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (scannerOverlay == null) {
        break missingId;
      }

      id = R.id.footer_row;
      View footerRow = ViewBindings.findChildViewById(rootView, id);
      if (footerRow == null) {
        break missingId;
      }
      // As with the header, the footer's nested binding is created as soon as its view is found.
      ComposeRowBinding binding_footerRow = ComposeRowBinding.bind(footerRow);

      return new CameraScannerBinding((ConstraintLayout) rootView, binding_headerRow, contentLayout,
          previewCard, cameraInfo, preview, titleText, subtitleText, composeStatus, counterText,
          badgeText, overlayLayout, composeHint, hintText, scannerOverlay, binding_footerRow);
    }
    // Only the error path reaches here. If scanner_overlay was the first missing view, the message
    // ends in id/scanner_overlay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
