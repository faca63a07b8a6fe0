/*
 * Wraps a ConstraintLayout screen that mixes plain views, three ComposeViews, a PickerView and
 * three nested layouts. inflate builds the view tree from R.layout.camera_screen and hands its
 * root to bind. bind looks up each child in a fixed order and binds the nested ones through their
 * own bind methods. It then returns one immutable holder, or throws a NullPointerException naming
 * the first missing id. Callers reach the nested children through cameraInfo, headerBinding and
 * footerBinding rather than through this class.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.PickerView;

/**
 * View Binding Class for {@link R.layout#camera_screen}.
 */
public final class CameraScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound by CameraInfoBinding4.bind from the view with id cameraInfo, so that view's own children
   * are checked there, and a missing one throws from that call.
   */
  @NonNull
  public final CameraInfoBinding4 cameraInfo;

  @NonNull
  public final TimelapseArrowCardBinding headerBinding;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ComposeView composeTop;

  @NonNull
  public final ComposeView composeMiddle;

  @NonNull
  public final ComposeView composeBottom;

  @NonNull
  public final PickerView pickerView;

  @NonNull
  public final ComposeBinding footerBinding;

  private CameraScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraInfoBinding4 cameraInfo, @NonNull TimelapseArrowCardBinding headerBinding,
      @NonNull ImageView imageView, @NonNull TextView textView, @NonNull ComposeView composeTop,
      @NonNull ComposeView composeMiddle, @NonNull ComposeView composeBottom,
      @NonNull PickerView pickerView, @NonNull ComposeBinding footerBinding) {
    this.rootView = rootView;
    this.cameraInfo = cameraInfo;
    this.headerBinding = headerBinding;
    this.imageView = imageView;
    this.textView = textView;
    this.composeTop = composeTop;
    this.composeMiddle = composeMiddle;
    this.composeBottom = composeBottom;
    this.pickerView = pickerView;
    this.footerBinding = footerBinding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false so the parent only supplies layout parameters, then adds
   * the root with addView when asked; a null parent with attachToParent true fails at addView. In
   * both cases getRoot on the result is the inflated view.
   */
  @NonNull
  public static CameraScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Nested bind calls run in line with the lookups. If cameraInfo exists but lacks its gridView,
   * that inner error is thrown before imageView or any later id is checked.
   */
  @NonNull
  public static CameraScreenBinding bind(@NonNull View rootView) {
    // Any missing child breaks out to the error below.
    int id;
    missingId: {
      id = R.id.cameraInfo;
      View cameraInfo = ViewBindings.findChildViewById(rootView, id);
      if (cameraInfo == null) {
        break missingId;
      }
      CameraInfoBinding4 binding_cameraInfo = CameraInfoBinding4.bind(cameraInfo);

      id = R.id.headerBinding;
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      TimelapseArrowCardBinding binding_headerBinding = TimelapseArrowCardBinding.bind(headerBinding);

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.composeTop;
      ComposeView composeTop = ViewBindings.findChildViewById(rootView, id);
      if (composeTop == null) {
        break missingId;
      }

      id = R.id.composeMiddle;
      ComposeView composeMiddle = ViewBindings.findChildViewById(rootView, id);
      if (composeMiddle == null) {
        break missingId;
      }

      id = R.id.composeBottom;
      ComposeView composeBottom = ViewBindings.findChildViewById(rootView, id);
      if (composeBottom == null) {
        break missingId;
      }

      id = R.id.pickerView;
      PickerView pickerView = ViewBindings.findChildViewById(rootView, id);
      if (pickerView == null) {
        break missingId;
      }

      id = R.id.footerBinding;
      View footerBinding = ViewBindings.findChildViewById(rootView, id);
      if (footerBinding == null) {
        break missingId;
      }
      ComposeBinding binding_footerBinding = ComposeBinding.bind(footerBinding);

      // The ConstraintLayout cast happens only here, after every child and nested layout was
      // found.
      return new CameraScreenBinding((ConstraintLayout) rootView, binding_cameraInfo,
          binding_headerBinding, imageView, textView, composeTop, composeMiddle, composeBottom,
          pickerView, binding_footerBinding);
    }
    // id holds the last id tried, and getResourceName expands it to its full resource name for the
    // message; with only imageView absent, the message names R.id.imageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
