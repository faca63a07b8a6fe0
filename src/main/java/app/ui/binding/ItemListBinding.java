/*
 * Wraps a ConstraintLayout list item holding two icons, a title, a subtitle and a RecyclerView.
 * inflate builds it from R.layout.item_list and passes the root to bind. bind looks up the five
 * children by id and returns an immutable holder, or throws a NullPointerException naming the
 * first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

/**
 * View Binding Class for {@link R.layout#item_list}.
 */
public final class ItemListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconStart;

  @NonNull
  public final ImageView iconEnd;

  @NonNull
  public final TextView titleView;

  /**
   * Filled from the view whose id is textView, so the layout must give the subtitle that id.
   */
  @NonNull
  public final TextView subtitleView;

  /**
   * Filled from the view whose id is itemRecyclerView.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private ItemListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconStart,
      @NonNull ImageView iconEnd, @NonNull TextView titleView, @NonNull TextView subtitleView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.iconStart = iconStart;
    this.iconEnd = iconEnd;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The parent only lends layout parameters during inflation. Attaching happens afterwards through
   * addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListBinding bind(@NonNull View rootView) {
    // Any missing child breaks out to the error below.
    int id;
    missingId: {
      id = R.id.iconStart;
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = R.id.iconEnd;
      ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
      if (iconEnd == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.itemRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ItemListBinding((ConstraintLayout) rootView, iconStart, iconEnd, titleView,
          subtitleView, recyclerView);
    }
    // id still holds the lookup that returned null. For example, a missing title reports the name
    // of R.id.titleView, and the ids after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
