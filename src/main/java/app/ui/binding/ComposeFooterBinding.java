/*
 * Holds typed references to the views of the compose_footer layout: a ComposeView, a title
 * TextView and an included sub-layout wrapped in a ComposeDetailBinding. inflate creates the tree
 * and hands it to bind. bind looks up each required view by ID and then either builds the holder
 * or throws.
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

public final class ComposeFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ComposeDetailBinding includedBinding;

  private ComposeFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeView, @NonNull TextView titleText,
      @NonNull ComposeDetailBinding includedBinding) {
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
  public static ComposeFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.compose_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeFooterBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // id is set before each lookup, so a break leaves it holding the ID of the view that failed.
    // If several views are missing, only the earliest in this order is reported.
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
      // The included view's own children are resolved by ComposeDetailBinding.bind, not by this
      // method.
      ComposeDetailBinding includedBinding = ComposeDetailBinding.bind(includedLayout);

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ComposeFooterBinding((ConstraintLayout) rootView, composeView, titleText,
          includedBinding);
    }
    // getResourceName gives the package:type/entry form, so a missing title ends the message with
    // id/composeTitleText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
