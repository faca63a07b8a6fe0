/*
 * Wraps a ConstraintLayout picker screen: a preview panel, an image and a label, two ComposeViews,
 * a PickerView, a SmoothRecyclerView and a controls panel. inflate builds
 * R.layout.picker_list_layout and delegates to bind. bind checks each child in declaration order
 * and binds the two nested panels through CameraInfoBinding2.bind and ComposeDetailBinding.bind.
 * It returns one immutable holder, and the first missing id ends the walk with a
 * NullPointerException that names it.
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
import com.jallalio.unleashed.presentation.ui.customViews.SmoothRecyclerView;

/**
 * View Binding Class for {@link R.layout#picker_list_layout}.
 */
public final class PickerListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Built by CameraInfoBinding2.bind from the view with id previewBinding, so a missing child
   * inside that panel surfaces from that call.
   */
  @NonNull
  public final CameraInfoBinding2 previewBinding;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  /**
   * Filled from the view whose id is composeTop, while composeSecond comes from the id
   * composeSecond.
   */
  @NonNull
  public final ComposeView composeFirst;

  @NonNull
  public final ComposeView composeSecond;

  @NonNull
  public final PickerView pickerView;

  @NonNull
  public final SmoothRecyclerView recyclerView;

  /**
   * Bound last, from the view with id controlsBinding, after every plain child has been found.
   */
  @NonNull
  public final ComposeDetailBinding controlsBinding;

  private PickerListBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraInfoBinding2 previewBinding, @NonNull ImageView imageView,
      @NonNull TextView textView, @NonNull ComposeView composeFirst,
      @NonNull ComposeView composeSecond, @NonNull PickerView pickerView,
      @NonNull SmoothRecyclerView recyclerView, @NonNull ComposeDetailBinding controlsBinding) {
    this.rootView = rootView;
    this.previewBinding = previewBinding;
    this.imageView = imageView;
    this.textView = textView;
    this.composeFirst = composeFirst;
    this.composeSecond = composeSecond;
    this.pickerView = pickerView;
    this.recyclerView = recyclerView;
    this.controlsBinding = controlsBinding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The parent supplies layout parameters only. When attachToParent is true the root is added with
   * addView, which requires a non-null parent.
   */
  @NonNull
  public static PickerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.picker_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * previewBinding is bound first, so a fault inside that panel is reported before a missing
   * imageView or any later id. The ConstraintLayout cast runs only once every lookup has
   * succeeded.
   */
  @NonNull
  public static PickerListBinding bind(@NonNull View rootView) {
    // Any missing child breaks out to the error below.
    int id;
    missingId: {
      id = R.id.previewBinding;
      View previewBinding = ViewBindings.findChildViewById(rootView, id);
      if (previewBinding == null) {
        break missingId;
      }
      CameraInfoBinding2 binding_previewBinding = CameraInfoBinding2.bind(previewBinding);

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
      ComposeView composeFirst = ViewBindings.findChildViewById(rootView, id);
      if (composeFirst == null) {
        break missingId;
      }

      id = R.id.composeSecond;
      ComposeView composeSecond = ViewBindings.findChildViewById(rootView, id);
      if (composeSecond == null) {
        break missingId;
      }

      id = R.id.pickerView;
      PickerView pickerView = ViewBindings.findChildViewById(rootView, id);
      if (pickerView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      SmoothRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.controlsBinding;
      View controlsBinding = ViewBindings.findChildViewById(rootView, id);
      if (controlsBinding == null) {
        break missingId;
      }
      ComposeDetailBinding binding_controlsBinding = ComposeDetailBinding.bind(controlsBinding);

      return new PickerListBinding((ConstraintLayout) rootView, binding_previewBinding, imageView,
          textView, composeFirst, composeSecond, pickerView, recyclerView, binding_controlsBinding);
    }
    // The message carries the full resource name of the id held when the walk stopped; for
    // example, it names R.id.pickerView when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
