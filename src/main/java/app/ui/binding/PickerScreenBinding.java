/*
 * Binds typed references to the required views of a picker screen rooted in a ConstraintLayout,
 * with nested bindings wrapping the header and footer sections. Inflate builds the tree and calls
 * bind, and bind can also take an already inflated tree. Bind looks up the ids in declaration
 * order, wraps the nested sections as soon as they are found, and constructs the instance only
 * when everything is present. Otherwise it throws NullPointerException naming the first missing
 * id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.PickerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PickerScreenBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final CameraInfoBinding2 header;

  public final ImageView icon;

  public final TextView title;

  public final ComposeView primaryCompose;

  public final ComposeView secondaryCompose;

  public final PickerView picker;

  public final ComposeItemBinding footer;

  public final TextView subtitle;

  private PickerScreenBinding(ConstraintLayout rootView,
      CameraInfoBinding2 header, ImageView icon, TextView title,
      ComposeView primaryCompose, ComposeView secondaryCompose,
      PickerView picker, ComposeItemBinding footer, TextView subtitle) {
    this.rootView = rootView;
    this.header = header;
    this.icon = icon;
    this.title = title;
    this.primaryCompose = primaryCompose;
    this.secondaryCompose = secondaryCompose;
    this.picker = picker;
    this.footer = footer;
    this.subtitle = subtitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PickerScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout params but not attached, so the returned root is the new
    // view and not parent.
    View root = inflater.inflate(2131493087, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PickerScreenBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if header is found but icon is missing, id is left at R.id.icon and the thrown
    // message ends with ":id/icon".
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Wrapping happens before icon is looked up, so whatever CameraInfoBinding2.bind does with
      // the header runs before the remaining lookups.
      CameraInfoBinding2 binding__header = CameraInfoBinding2.bind(header);

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.picker_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.composeView;
      // The primaryCompose field is filled from the view with id composeView, and secondaryCompose
      // from secondaryCompose.
      ComposeView primaryCompose = ViewBindings.findChildViewById(rootView, id);
      if (primaryCompose == null) {
        break missingId;
      }

      id = R.id.secondaryCompose;
      ComposeView secondaryCompose = ViewBindings.findChildViewById(rootView, id);
      if (secondaryCompose == null) {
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
      // The footer is wrapped before subtitle is checked, so subtitle is the only lookup that runs
      // after a nested bind.
      ComposeItemBinding binding__footer = ComposeItemBinding.bind(footer);

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so missing views are always reported first; a
      // non-ConstraintLayout root with all views present throws ClassCastException here.
      return new PickerScreenBinding((ConstraintLayout) rootView, binding__header, icon, title,
          primaryCompose, secondaryCompose, picker, binding__footer, subtitle);
    }
    // Reached only through a break; getResourceName throws Resources.NotFoundException if the
    // stored id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
