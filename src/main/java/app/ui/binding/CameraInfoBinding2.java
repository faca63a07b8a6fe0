/*
 * Gives typed access to a camera info view and a grid view inside a layout whose root is a
 * ConstraintLayout. Only bind is offered, so the caller must already have the hierarchy. bind
 * looks up both children, then either builds the holder or throws with the name of the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView;

@SuppressWarnings("unused")
public final class CameraInfoBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CameraInfoView cameraInfo;

  @NonNull
  public final GridView gridView;

  /**
   * Private, so bind is the only way to get an instance, and every view passed in has already
   * passed a null check there.
   */
  private CameraInfoBinding2(@NonNull ConstraintLayout rootView,
      @NonNull CameraInfoView cameraInfo, @NonNull GridView gridView) {
    this.rootView = rootView;
    this.cameraInfo = cameraInfo;
    this.gridView = gridView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraInfoBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      CameraInfoView cameraInfo = ViewBindings.findChildViewById(rootView, R.id.cameraInfo);
      if (cameraInfo == null) {
        id = R.id.cameraInfo;
        break missingId;
      }
      GridView gridView = ViewBindings.findChildViewById(rootView, R.id.gridView);
      if (gridView == null) {
        id = R.id.gridView;
        break missingId;
      }
      // Reached only once both lookups succeed; the cast throws ClassCastException if the root is
      // not a ConstraintLayout.
      return new CameraInfoBinding2((ConstraintLayout) rootView, cameraInfo, gridView);
    }
    // If both views are absent, the cameraInfo lookup runs first, so the message names cameraInfo,
    // in the package:type/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
