/*
 * Binds typed references to the two icons, title, body text and scroll view of a layout rooted in
 * a ConstraintLayout. Inflate creates the tree and defers to bind, and bind checks each id in
 * order before building the instance. It throws NullPointerException naming the first id that is
 * not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalio.unleashed.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollContentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView leftIcon;

  public final ImageView rightIcon;

  public final TextView bodyText;

  public final ScrollView scrollView;

  public final TextView titleText;

  private ScrollContentBinding(ConstraintLayout rootView, ImageView leftIcon,
      ImageView rightIcon, TextView bodyText, ScrollView scrollView,
      TextView titleText) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.bodyText = bodyText;
    this.scrollView = scrollView;
    this.titleText = titleText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ScrollContentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; with attachToRoot false, the inflater returns the
    // new root, which is then passed to bind.
    View root = inflater.inflate(2131492950, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScrollContentBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: with left_icon present and right_icon absent, the break leaves id at
    // R.id.right_icon and the message ends with ":id/right_icon".
    missingId: {
      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.right_icon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      // The bodyText field comes from the view with id subtitle_text, and titleText below from the
      // id title.
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only once all five lookups succeed, so a wrong root type appears as
      // ClassCastException here, never ahead of a missing view.
      return new ScrollContentBinding((ConstraintLayout) rootView, leftIcon, rightIcon, bodyText,
          scrollView, titleText);
    }
    // Only a break leads here; getResourceName throws Resources.NotFoundException for an id
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
