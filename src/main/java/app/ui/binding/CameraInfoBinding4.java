/*
 * Holds typed references to a ConstraintLayout panel and its CameraInfoView and GridView children.
 * bind looks up both children under a given root and wraps all three in an immutable holder, or
 * throws naming the first child it could not find. There is no inflate here, so
 * CameraScreenBinding calls bind on a view that already exists.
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

/**
 * View Binding Class for {@link R.layout#camera_info}.
 */
public final class CameraInfoBinding4 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CameraInfoView cameraInfoView;

  @NonNull
  public final GridView gridView;

  private CameraInfoBinding4(@NonNull ConstraintLayout rootView,
      @NonNull CameraInfoView cameraInfoView, @NonNull GridView gridView) {
    this.rootView = rootView;
    this.cameraInfoView = cameraInfoView;
    this.gridView = gridView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in field order, so if both children are absent the message names cameraInfoView
   * rather than gridView.
   */
  @NonNull
  public static CameraInfoBinding4 bind(@NonNull View rootView) {
    // Any missing child breaks out to the error below.
    int id;
    missingId: {
      id = R.id.cameraInfoView;
      CameraInfoView cameraInfoView = ViewBindings.findChildViewById(rootView, id);
      if (cameraInfoView == null) {
        break missingId;
      }

      id = R.id.gridView;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after both lookups succeed, so a root of another type
      // fails here with ClassCastException.
      return new CameraInfoBinding4((ConstraintLayout) rootView, cameraInfoView, gridView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
