/*
 * Wraps a LinearLayout holding two ProjectRowViews. bind looks up firstRow and then secondRow
 * under a given root and returns an immutable holder, or throws a NullPointerException naming the
 * first absent id. The root is also exposed as container. There is no inflate here, so a caller
 * must supply a view that is already built.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView;

/**
 * View Binding Class for {@link R.layout#project_row_pair}.
 */
public final class ProjectRowPairBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProjectRowView firstRow;

  @NonNull
  public final ProjectRowView secondRow;

  /**
   * Same LinearLayout as the private rootView and getRoot, taken from the root by a cast rather
   * than looked up.
   */
  @NonNull
  public final LinearLayout container;

  private ProjectRowPairBinding(@NonNull LinearLayout rootView, @NonNull ProjectRowView firstRow,
      @NonNull ProjectRowView secondRow, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectRowPairBinding bind(@NonNull View rootView) {
    // Any missing child breaks out to the error below.
    int id;
    missingId: {
      id = R.id.firstRow;
      ProjectRowView firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.secondRow;
      ProjectRowView secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      // The cast runs only after both rows are found, so a root that is not a LinearLayout but has
      // both rows fails here with ClassCastException.
      LinearLayout container = (LinearLayout) rootView;

      return new ProjectRowPairBinding((LinearLayout) rootView, firstRow, secondRow, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
