/*
 * Binds a ConstraintLayout-rooted list header layout with a label, a background image, an
 * indicator, a scrolling content area and a title. inflate builds the header from its layout
 * resource, optionally adds it to a parent, and then hands it to bind. bind resolves the five
 * child ids in order and throws with the name of the first one missing, so callers get either a
 * complete binding or an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalio.unleashed.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerLabel;

  @NonNull
  public final ImageView composeBackgroundImage;

  @NonNull
  public final ImageView headerIndicator;

  /**
   * Typed as ScrollView; bind casts the found view to it, so any other class with this id fails
   * with ClassCastException.
   */
  @NonNull
  public final ScrollView mainContent;

  @NonNull
  public final TextView title;

  private ListHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView headerLabel,
      @NonNull ImageView composeBackgroundImage, @NonNull ImageView headerIndicator,
      @NonNull ScrollView mainContent, @NonNull TextView title) {
    this.rootView = rootView;
    this.headerLabel = headerLabel;
    this.composeBackgroundImage = composeBackgroundImage;
    this.headerIndicator = headerIndicator;
    this.mainContent = mainContent;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build layout params that fit it, but attachToRoot
    // is false, so the view is not added yet.
    View root = inflater.inflate(R.layout.view_toolbar_list_header, parent, false);
    // Adding the view by hand here, instead of through inflate, keeps the returned root equal to
    // the inflated header rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is bound after it has been attached, so the id lookups run on the finished header
    // whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static ListHeaderBinding bind(@NonNull View view) {
    int id;
    // Each check records its id before the lookup, so a break leaves id naming the header view
    // that was missing.
    missingId: {
      id = R.id.header_label;
      TextView headerLabel = (TextView) ViewBindings.findChildViewById(view, R.id.header_label);
      if (headerLabel == null) {
        break missingId;
      }

      id = R.id.compose_background_image;
      ImageView composeBackgroundImage = (ImageView) ViewBindings.findChildViewById(view, R.id.compose_background_image);
      if (composeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.header_indicator;
      ImageView headerIndicator = (ImageView) ViewBindings.findChildViewById(view, R.id.header_indicator);
      if (headerIndicator == null) {
        break missingId;
      }

      id = R.id.main_content;
      ScrollView mainContent = (ScrollView) ViewBindings.findChildViewById(view, R.id.main_content);
      if (mainContent == null) {
        break missingId;
      }

      // The title id comes from the butterknife library's resources
      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(view, R.id.title);
      if (title == null) {
        break missingId;
      }

      // The inflated layout's root must be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new ListHeaderBinding((ConstraintLayout) view, headerLabel, composeBackgroundImage,
          headerIndicator, mainContent, title);
    }
    // Shared failure path for all five checks; the message carries the resource name of the
    // missing id.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
