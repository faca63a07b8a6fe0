/*
 * Holds typed references to the views of the calendar_fragment layout, so callers can skip
 * repeated id lookups. inflate builds the view tree from that layout and hands it to bind. bind
 * finds each required child by id in a fixed order, wraps four included sub-layouts in their own
 * binding objects, and passes everything to the private constructor. Every field is final and set
 * once, so an instance only ever describes the tree it was bound to; a new tree needs a new bind
 * call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView;

public final class CameraInfoBinding3 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingBinding headerRow;

  @NonNull
  public final CameraInfoView cameraInfo;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ItemSummaryBinding rowOne;

  @NonNull
  public final ComposeView composeTop;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final DetailScreenBinding rowTwo;

  @NonNull
  public final ConstraintLayout overlayLayout;

  /**
   * Looked up under R.id.compose_hint; the field name and the id differ.
   */
  @NonNull
  public final ComposeView composeBottom;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ComposeRowBinding footerRow;

  private CameraInfoBinding3(@NonNull ConstraintLayout rootView,
      @NonNull LoadingBinding headerRow, @NonNull CameraInfoView cameraInfo,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull LinearLayout buttonRow,
      @NonNull Button actionButton, @NonNull ItemSummaryBinding rowOne,
      @NonNull ComposeView composeTop, @NonNull TextView counterText,
      @NonNull DetailScreenBinding rowTwo, @NonNull ConstraintLayout overlayLayout,
      @NonNull ComposeView composeBottom, @NonNull TextView hintText,
      @NonNull ComposeRowBinding footerRow) {
    this.rootView = rootView;
    this.headerRow = headerRow;
    this.cameraInfo = cameraInfo;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.buttonRow = buttonRow;
    this.actionButton = actionButton;
    this.rowOne = rowOne;
    this.composeTop = composeTop;
    this.counterText = counterText;
    this.rowTwo = rowTwo;
    this.overlayLayout = overlayLayout;
    this.composeBottom = composeBottom;
    this.hintText = hintText;
    this.footerRow = footerRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraInfoBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use parent for layout params without adding the
    // view, so bind always receives the new root whether or not it gets attached below.
    View root = inflater.inflate(R.layout.calendar_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraInfoBinding3 bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is reassigned before every lookup, so after a break it still holds the id that failed.
    // For example, if camera_info is absent, the break leaves id at R.id.camera_info and the
    // thrown message ends in id/camera_info.
    missingId: {
      id = R.id.header_row;
      View headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }
      // The nested binding is created as soon as its view is found, before later ids are checked,
      // so any error from LoadingBinding.bind surfaces ahead of a later missing view.
      LoadingBinding binding_headerRow = LoadingBinding.bind(headerRow);

      id = R.id.camera_info;
      CameraInfoView cameraInfo = ViewBindings.findChildViewById(rootView, id);
      if (cameraInfo == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.secondary_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.button_row;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.summary_row;
      View rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }
      ItemSummaryBinding binding_rowOne = ItemSummaryBinding.bind(rowOne);

      id = R.id.compose_top;
      ComposeView composeTop = ViewBindings.findChildViewById(rootView, id);
      if (composeTop == null) {
        break missingId;
      }

      id = R.id.counter_text;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = R.id.detail_row;
      View rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }
      DetailScreenBinding binding_rowTwo = DetailScreenBinding.bind(rowTwo);

      id = R.id.overlay_layout;
      ConstraintLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = R.id.compose_hint;
      ComposeView composeBottom = ViewBindings.findChildViewById(rootView, id);
      if (composeBottom == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.footer_row;
      View footerRow = ViewBindings.findChildViewById(rootView, id);
      if (footerRow == null) {
        break missingId;
      }
      ComposeRowBinding binding_footerRow = ComposeRowBinding.bind(footerRow);

      // The cast runs only after every lookup has succeeded and throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new CameraInfoBinding3((ConstraintLayout) rootView, binding_headerRow, cameraInfo,
          titleText, subtitleText, buttonRow, actionButton, binding_rowOne, composeTop, counterText,
          binding_rowTwo, overlayLayout, composeBottom, hintText, binding_footerRow);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
