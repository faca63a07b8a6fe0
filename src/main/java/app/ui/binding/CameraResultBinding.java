/*
 * Binds typed references to the required views of one inflated layout whose root is a
 * ConstraintLayout, and wraps the header, status bar and footer sections in their own nested
 * bindings. The inflate method builds the view tree and passes it to bind; bind can also be called
 * directly on a tree that already exists. Bind looks up each id in a fixed order and creates the
 * instance only after every lookup succeeds. If a view is missing, binding stops with a
 * NullPointerException that names the resource, so a layout that drops or renames an id fails at
 * bind time and not on later use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Only bind calls the private constructor, so every public field is non-null once an instance
 * exists and points at a view inside the bound tree.
 */
public final class CameraResultBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LoadingBinding headerSection;

  public final CameraInfoView cameraInfo;

  public final ComposeView composeTop;

  public final TextView statusText;

  public final GuidelineCardBinding statusBar;

  public final ComposeView composeMiddle;

  public final TextView messageText;

  public final ProgressBar progressBar;

  public final Button retryButton;

  public final TextView detailText;

  public final ImageView iconImage;

  public final ConstraintLayout contentLayout;

  public final ComposeView composeBottom;

  public final TextView hintText;

  public final ComposeRowBinding footer;

  private CameraResultBinding(ConstraintLayout rootView,
      LoadingBinding headerSection, CameraInfoView cameraInfo,
      ComposeView composeTop, TextView statusText,
      GuidelineCardBinding statusBar, ComposeView composeMiddle,
      TextView messageText, ProgressBar progressBar, Button retryButton,
      TextView detailText, ImageView iconImage,
      ConstraintLayout contentLayout, ComposeView composeBottom,
      TextView hintText, ComposeRowBinding footer) {
    this.rootView = rootView;
    this.headerSection = headerSection;
    this.cameraInfo = cameraInfo;
    this.composeTop = composeTop;
    this.statusText = statusText;
    this.statusBar = statusBar;
    this.composeMiddle = composeMiddle;
    this.messageText = messageText;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
    this.detailText = detailText;
    this.iconImage = iconImage;
    this.contentLayout = contentLayout;
    this.composeBottom = composeBottom;
    this.hintText = hintText;
    this.footer = footer;
  }

  /**
   * Returns the outermost view of the bound tree; after inflate with attachToParent false,
   * attaching it somewhere is left to the caller.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CameraResultBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false still lets the inflater build layout params
    // from parent, and it returns the new root itself rather than parent, which is the view bind
    // needs.
    View root = inflater.inflate(2131492903, parent, false);
    // Attaching by hand keeps root as the value handed to bind; with attachToParent true and a
    // null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraResultBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: header_section is found but cameraInfo is not, so id still holds R.id.cameraInfo at
    // the break and the thrown message ends with ":id/cameraInfo".
    missingId: {
      id = R.id.header_section;
      View headerSection = ViewBindings.findChildViewById(rootView, id);
      if (headerSection == null) {
        break missingId;
      }
      // The nested binding is built as soon as its root is found, so a view missing inside the
      // header (for example label) throws from LoadingBinding.bind before cameraInfo or any later
      // id here is checked.
      LoadingBinding binding_headerSection = LoadingBinding.bind(headerSection);

      id = R.id.cameraInfo;
      CameraInfoView cameraInfo = ViewBindings.findChildViewById(rootView, id);
      if (cameraInfo == null) {
        break missingId;
      }

      id = R.id.composeTop;
      ComposeView composeTop = ViewBindings.findChildViewById(rootView, id);
      if (composeTop == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.statusBar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }
      // The status bar is wrapped the moment it is found, before composeMiddle and the remaining
      // ids are looked up.
      GuidelineCardBinding binding_statusBar = GuidelineCardBinding.bind(statusBar);

      id = R.id.composeView;
      ComposeView composeMiddle = ViewBindings.findChildViewById(rootView, id);
      if (composeMiddle == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.result_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.result_detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.composeBottom;
      ComposeView composeBottom = ViewBindings.findChildViewById(rootView, id);
      if (composeBottom == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      ComposeRowBinding binding_footer = ComposeRowBinding.bind(footer);

      // The root is cast only after every lookup has passed, so a missing view is reported as
      // NullPointerException even if the root is not a ConstraintLayout; with all views present, a
      // root of another type throws ClassCastException here.
      return new CameraResultBinding((ConstraintLayout) rootView, binding_headerSection, cameraInfo,
          composeTop, statusText, binding_statusBar, composeMiddle, messageText, progressBar,
          retryButton, detailText, iconImage, contentLayout, composeBottom, hintText,
          binding_footer);
    }
    // Reached only through a break; getResourceName turns the last id assigned into its full name
    // and throws Resources.NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
