/*
 * Wraps a ConstraintLayout detail screen with four ComposeViews, a LinearLayout, an image, a
 * label, a PickerView and four nested layouts, each nested one exposed as its own binding. inflate
 * builds R.layout.project_detail and passes the root to bind. bind walks the children in a fixed
 * order and binds each nested layout as soon as its view is found. It returns an immutable holder
 * or throws a NullPointerException naming the first id that returned null. Several fields come
 * from views whose ids differ from the field names, and the ids used in bind are the ones a layout
 * must provide.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.PickerView;

/**
 * View Binding Class for {@link R.layout#project_detail}.
 */
public final class ProjectDetailBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composeHeader;

  /**
   * Filled from the view whose id is list_layout.
   */
  @NonNull
  public final LinearLayout listLayout;

  /**
   * Bound by TimelapseSettingsBinding.bind from the view with id settingsBinding.
   */
  @NonNull
  public final TimelapseSettingsBinding headerBinding;

  /**
   * Bound by TimelapseSettingsCardBinding2.bind from the view with id statusBinding.
   */
  @NonNull
  public final TimelapseSettingsCardBinding2 statusBinding;

  /**
   * Bound by CameraInfoBinding.bind from the view whose id is cameraInfo.
   */
  @NonNull
  public final CameraInfoBinding toolbarBinding;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ComposeView composeContent;

  @NonNull
  public final TextView textView;

  /**
   * Filled from the view whose id is composeTop.
   */
  @NonNull
  public final ComposeView composeFooter;

  /**
   * Filled from the view whose id is composeBottom.
   */
  @NonNull
  public final ComposeView composeActions;

  @NonNull
  public final PickerView pickerView;

  @NonNull
  public final ComposeBinding footerBinding;

  private ProjectDetailBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeHeader, @NonNull LinearLayout listLayout,
      @NonNull TimelapseSettingsBinding headerBinding,
      @NonNull TimelapseSettingsCardBinding2 statusBinding,
      @NonNull CameraInfoBinding toolbarBinding, @NonNull ImageView imageView,
      @NonNull ComposeView composeContent, @NonNull TextView textView,
      @NonNull ComposeView composeFooter, @NonNull ComposeView composeActions,
      @NonNull PickerView pickerView, @NonNull ComposeBinding footerBinding) {
    this.rootView = rootView;
    this.composeHeader = composeHeader;
    this.listLayout = listLayout;
    this.headerBinding = headerBinding;
    this.statusBinding = statusBinding;
    this.toolbarBinding = toolbarBinding;
    this.imageView = imageView;
    this.composeContent = composeContent;
    this.textView = textView;
    this.composeFooter = composeFooter;
    this.composeActions = composeActions;
    this.pickerView = pickerView;
    this.footerBinding = footerBinding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, so the parent only supplies layout parameters. It then calls
   * addView when attachToParent is true, which needs a non-null parent, and returns whatever bind
   * produces.
   */
  @NonNull
  public static ProjectDetailBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.project_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The walk is strictly sequential: composeHeader and list_layout are checked first, then three
   * nested binds run before imageView is looked up. If the statusBinding view exists but its own
   * content is incomplete, TimelapseSettingsCardBinding2.bind throws and nothing after it is
   * checked.
   */
  @NonNull
  public static ProjectDetailBinding2 bind(@NonNull View rootView) {
    // Any missing child breaks out to the error below.
    int id;
    missingId: {
      id = R.id.composeHeader;
      ComposeView composeHeader = ViewBindings.findChildViewById(rootView, id);
      if (composeHeader == null) {
        break missingId;
      }

      id = R.id.list_layout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.settingsBinding;
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      TimelapseSettingsBinding binding_headerBinding = TimelapseSettingsBinding.bind(headerBinding);

      id = R.id.statusBinding;
      View statusBinding = ViewBindings.findChildViewById(rootView, id);
      if (statusBinding == null) {
        break missingId;
      }
      TimelapseSettingsCardBinding2 binding_statusBinding = TimelapseSettingsCardBinding2.bind(statusBinding);

      id = R.id.cameraInfo;
      View toolbarBinding = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBinding == null) {
        break missingId;
      }
      CameraInfoBinding binding_toolbarBinding = CameraInfoBinding.bind(toolbarBinding);

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.composeContent;
      ComposeView composeContent = ViewBindings.findChildViewById(rootView, id);
      if (composeContent == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.composeTop;
      ComposeView composeFooter = ViewBindings.findChildViewById(rootView, id);
      if (composeFooter == null) {
        break missingId;
      }

      id = R.id.composeBottom;
      ComposeView composeActions = ViewBindings.findChildViewById(rootView, id);
      if (composeActions == null) {
        break missingId;
      }

      id = R.id.pickerView;
      PickerView pickerView = ViewBindings.findChildViewById(rootView, id);
      if (pickerView == null) {
        break missingId;
      }

      id = R.id.footerBinding;
      View footerBinding = ViewBindings.findChildViewById(rootView, id);
      if (footerBinding == null) {
        break missingId;
      }
      // Bound last, from the view with id footerBinding, after every plain child has been found.
      ComposeBinding binding_footerBinding = ComposeBinding.bind(footerBinding);

      // The ConstraintLayout cast happens only after all twelve lookups pass, so a wrong root type
      // fails here.
      return new ProjectDetailBinding2((ConstraintLayout) rootView, composeHeader, listLayout,
          binding_headerBinding, binding_statusBinding, binding_toolbarBinding, imageView,
          composeContent, textView, composeFooter, composeActions, pickerView, binding_footerBinding
          );
    }
    // id still holds the lookup that failed. With only composeBottom missing, the message names
    // R.id.composeBottom, even though the field filled from it is composeActions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
