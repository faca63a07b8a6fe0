/*
 * Gives typed access to the picker_panel layout. It holds six included sub-layouts, each wrapped
 * in its own binding, plus plain views, three Compose hosts and a picker. inflate builds the tree
 * and calls bind, which resolves ids in order: container, row_one to row_six, image, label, the
 * three Compose views, picker and footer. Each include is bound as soon as its view is found. The
 * first absent id ends binding with a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.PickerView;

public final class PickerPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout container;

  /**
   * rowOne and rowFour are separate TimelapseSettingsBinding instances, bound from the distinct
   * row_one and row_four views.
   */
  @NonNull
  public final TimelapseSettingsBinding rowOne;

  @NonNull
  public final TimelapseSettingsCardBinding rowTwo;

  /**
   * Unlike the rows around it, row_three is held as a bare LinearLayout with no nested binding.
   */
  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final TimelapseSettingsBinding rowFour;

  @NonNull
  public final TimelapseArrowCardBinding rowFive;

  /**
   * Typed as CameraInfoBinding, a different class from CameraInfoBinding3.
   */
  @NonNull
  public final CameraInfoBinding rowSix;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView label;

  @NonNull
  public final ComposeView composeTop;

  @NonNull
  public final ComposeView composeMiddle;

  @NonNull
  public final ComposeView composeBottom;

  @NonNull
  public final PickerView picker;

  /**
   * Built by ComposeBinding.bind from the footer view; this is the last lookup, so it is reported
   * only when every earlier view exists.
   */
  @NonNull
  public final ComposeBinding footer;

  private PickerPanelBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout container,
      @NonNull TimelapseSettingsBinding rowOne, @NonNull TimelapseSettingsCardBinding rowTwo,
      @NonNull LinearLayout rowThree, @NonNull TimelapseSettingsBinding rowFour,
      @NonNull TimelapseArrowCardBinding rowFive, @NonNull CameraInfoBinding rowSix,
      @NonNull ImageView image, @NonNull TextView label, @NonNull ComposeView composeTop,
      @NonNull ComposeView composeMiddle, @NonNull ComposeView composeBottom,
      @NonNull PickerView picker, @NonNull ComposeBinding footer) {
    this.rootView = rootView;
    this.container = container;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.rowFive = rowFive;
    this.rowSix = rowSix;
    this.image = image;
    this.label = label;
    this.composeTop = composeTop;
    this.composeMiddle = composeMiddle;
    this.composeBottom = composeBottom;
    this.picker = picker;
    this.footer = footer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens below, so bind always gets the new
    // root.
    View root = inflater.inflate(R.layout.picker_panel, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickerPanelBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // After a break, id is the first missing id. For example, if row_two is absent, the row_one
    // binding has already been built, id stays R.id.row_two, and later rows are never checked.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.row_one;
      View rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }
      // The nested bind happens immediately, so an error it raises surfaces before any later row
      // is looked up.
      TimelapseSettingsBinding binding_rowOne = TimelapseSettingsBinding.bind(rowOne);

      id = R.id.row_two;
      View rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }
      TimelapseSettingsCardBinding binding_rowTwo = TimelapseSettingsCardBinding.bind(rowTwo);

      id = R.id.row_three;
      LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = R.id.row_four;
      View rowFour = ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }
      TimelapseSettingsBinding binding_rowFour = TimelapseSettingsBinding.bind(rowFour);

      id = R.id.row_five;
      View rowFive = ViewBindings.findChildViewById(rootView, id);
      if (rowFive == null) {
        break missingId;
      }
      TimelapseArrowCardBinding binding_rowFive = TimelapseArrowCardBinding.bind(rowFive);

      id = R.id.row_six;
      View rowSix = ViewBindings.findChildViewById(rootView, id);
      if (rowSix == null) {
        break missingId;
      }
      CameraInfoBinding binding_rowSix = CameraInfoBinding.bind(rowSix);

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.compose_top;
      ComposeView composeTop = ViewBindings.findChildViewById(rootView, id);
      if (composeTop == null) {
        break missingId;
      }

      id = R.id.compose_middle;
      ComposeView composeMiddle = ViewBindings.findChildViewById(rootView, id);
      if (composeMiddle == null) {
        break missingId;
      }

      id = R.id.compose_bottom;
      ComposeView composeBottom = ViewBindings.findChildViewById(rootView, id);
      if (composeBottom == null) {
        break missingId;
      }

      id = R.id.picker;
      PickerView picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      ComposeBinding binding_footer = ComposeBinding.bind(footer);

      // The cast runs only after every lookup succeeds and throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new PickerPanelBinding((ConstraintLayout) rootView, container, binding_rowOne,
          binding_rowTwo, rowThree, binding_rowFour, binding_rowFive, binding_rowSix, image, label,
          composeTop, composeMiddle, composeBottom, picker, binding_footer);
    }
    // Reached only through a break; the failing id is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
