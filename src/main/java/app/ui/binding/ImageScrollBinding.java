/*
 * Gives typed access to a title, a description, two images and a scroll view in a layout rooted at
 * a ConstraintLayout. inflate creates the layout detached, adds it to parent only on request and
 * passes the new root to bind. bind finds the five children or throws, naming the first id that is
 * missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

@SuppressWarnings("unused")
public final class ImageScrollBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView title;

  private ImageScrollBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description,
      @NonNull ImageView leftImage, @NonNull ImageView rightImage, @NonNull ScrollView scrollView,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.scrollView = scrollView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root gets layout parameters suited to it. false keeps the layout's
    // own root as the returned view, and adding it by hand afterwards attaches it without changing
    // what is returned.
    View root = inflater.inflate(R.layout.image_scroll_dialog_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageScrollBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in this order: left image, right image, description, scroll view, title. This
      // order, not the field order, decides which id the exception names when several are absent.
      ImageView leftImage = ViewBindings.findChildViewById(rootView, R.id.leftImage);
      if (leftImage == null) {
        id = R.id.leftImage;
        break missingId;
      }
      ImageView rightImage = ViewBindings.findChildViewById(rootView, R.id.rightImage);
      if (rightImage == null) {
        id = R.id.rightImage;
        break missingId;
      }
      TextView description = ViewBindings.findChildViewById(rootView, R.id.description);
      if (description == null) {
        id = R.id.description;
        break missingId;
      }
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);
      if (scrollView == null) {
        id = R.id.scrollView;
        break missingId;
      }
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      // A root of any type other than ConstraintLayout throws ClassCastException here, after all
      // five lookups have succeeded.
      return new ImageScrollBinding((ConstraintLayout) rootView, description, leftImage, rightImage,
          scrollView, title);
    }
    // For example, with title and description both absent, description is checked third and title
    // last, so description is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
