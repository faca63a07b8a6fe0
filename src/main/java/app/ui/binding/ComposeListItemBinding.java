/*
 * Holds typed references to the views of the compose_list_item layout: a ComposeView, the TextView
 * with ID listTitleText and an included sub-layout bound through ComposeBinding. inflate creates
 * the tree and delegates to bind. bind checks each required ID in order and either returns the
 * holder or throws, naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

public final class ComposeListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ComposeBinding includedBinding;

  private ComposeListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeView, @NonNull TextView titleText,
      @NonNull ComposeBinding includedBinding) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.titleText = titleText;
    this.includedBinding = includedBinding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Setting attach to false keeps the inflater from adding the view itself. The explicit addView
    // below runs only on request, so parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.compose_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeListItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.composeView;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // The title is looked up by listTitleText, unlike the header and footer bindings, so this
      // layout must use that ID for its title.
      id = R.id.listTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.includedLayout;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      ComposeBinding includedBinding = ComposeBinding.bind(includedLayout);

      return new ComposeListItemBinding((ConstraintLayout) rootView, composeView, titleText,
          includedBinding);
    }
    // Reached only through a break. For example, if includedLayout is absent, the message ends
    // with id/includedLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
