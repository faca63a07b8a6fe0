/*
 * Holds typed references to the views of a layout whose root is a ConstraintLayout: a camera info
 * view, a status label, a grid of paired cameras and a setting selector with its label. The static
 * bind method looks up the five child ids in a fixed order and stops at the first one it cannot
 * find, throwing with that id's resource name. Only when all five are found does it call the
 * private constructor, so no field of a built instance is null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CameraInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CameraInfoView cameraInfoView;

  @NonNull
  public final TextView connectionStatus;

  @NonNull
  public final GridView pairedCameraList;

  @NonNull
  public final ConstraintLayout settingSelect;

  @NonNull
  public final TextView settingSelectTextView;

  /**
   * Private, so bind is the only way to create an instance; it stores the views exactly as bind
   * hands them over.
   */
  private CameraInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraInfoView cameraInfoView, @NonNull TextView connectionStatus,
      @NonNull GridView pairedCameraList, @NonNull ConstraintLayout settingSelect,
      @NonNull TextView settingSelectTextView) {
    this.rootView = rootView;
    this.cameraInfoView = cameraInfoView;
    this.connectionStatus = connectionStatus;
    this.pairedCameraList = pairedCameraList;
    this.settingSelect = settingSelect;
    this.settingSelectTextView = settingSelectTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraInfoBinding bind(@NonNull View view) {
    // id is set just before each lookup, so after a break it names the view that was not found. If
    // connectionStatus and pairedCameraList are both absent, the error names connectionStatus,
    // because it is checked first.
    int id;
    missingId: {
      id = R.id.cameraInfoView;
      // The cast runs before the null check. A view with this id but of another class fails here
      // with ClassCastException, not with the missing-view error.
      CameraInfoView cameraInfoView = (CameraInfoView) ViewBindings.findChildViewById(view, R.id.cameraInfoView);
      if (cameraInfoView == null) {
        break missingId;
      }

      id = R.id.connectionStatus;
      TextView connectionStatus = (TextView) ViewBindings.findChildViewById(view, R.id.connectionStatus);
      if (connectionStatus == null) {
        break missingId;
      }

      id = R.id.pairedCameraList;
      GridView pairedCameraList = (GridView) ViewBindings.findChildViewById(view, R.id.pairedCameraList);
      if (pairedCameraList == null) {
        break missingId;
      }

      id = R.id.setting_select;
      ConstraintLayout settingSelect = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.setting_select);
      if (settingSelect == null) {
        break missingId;
      }

      id = R.id.setting_select_textView;
      TextView settingSelectTextView = (TextView) ViewBindings.findChildViewById(view, R.id.setting_select_textView);
      if (settingSelectTextView == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The root is cast as well, so passing a view
      // that is not a ConstraintLayout throws ClassCastException here.
      return new CameraInfoBinding((ConstraintLayout) view, cameraInfoView, connectionStatus,
          pairedCameraList, settingSelect, settingSelectTextView);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message, and throws Resources.NotFoundException if the id is
    // unknown to these resources.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
