/*
 * Holds typed references to the views of the compose_header layout: a ComposeView, a title
 * TextView and an included sub-layout bound through ComposeBinding. inflate builds the tree from
 * the layout and passes it to bind. bind resolves each required view by ID and either returns the
 * holder or throws a NullPointerException naming the missing ID.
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

public final class ComposeHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ComposeBinding includedBinding;

  private ComposeHeaderBinding(@NonNull ConstraintLayout rootView,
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
  public static ComposeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given here only for its layout params. Attachment happens below, and it needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.compose_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeHeaderBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Each required view is checked in turn. Breaking out of this block skips the constructor and
    // reaches the throw with id still set to the view just looked up.
    missingId: {
      id = R.id.composeView;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.composeTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.includedLayout;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      // The included view's own children are resolved by ComposeBinding.bind, not by this method.
      ComposeBinding includedBinding = ComposeBinding.bind(includedLayout);

      // The root cast fails with ClassCastException only after all three lookups have succeeded.
      return new ComposeHeaderBinding((ConstraintLayout) rootView, composeView, titleText,
          includedBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
