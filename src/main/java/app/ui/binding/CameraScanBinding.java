/*
 * Binds typed references to the required views of a layout rooted in a ConstraintLayout: a header
 * section, a barrier, a camera info view, an input field, a frame with an overlay, Compose hosts
 * and a confirm button, plus a nested footer binding. Inflate creates the tree and defers to bind,
 * and bind can also be used on a tree already inflated elsewhere. Bind checks ids one by one in
 * declaration order and constructs the binding only when all of them are present; otherwise it
 * throws NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Each public field is assigned once by the private constructor, which only bind calls, so none of
 * them is ever null on a live instance.
 */
public final class CameraScanBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LoadingBinding headerSection;

  public final Barrier barrier;

  public final CameraInfoView cameraInfo;

  public final TextView statusText;

  public final EditText inputField;

  public final FrameLayout frame;

  public final View overlay;

  public final ComposeView composeView;

  public final TextView hintText;

  public final ConstraintLayout contentLayout;

  public final ComposeView composeBottom;

  public final TextView messageText;

  public final Button confirmButton;

  public final ComposeRowBinding footer;

  private CameraScanBinding(ConstraintLayout rootView,
      LoadingBinding headerSection, Barrier barrier,
      CameraInfoView cameraInfo, TextView statusText,
      EditText inputField, FrameLayout frame, View overlay,
      ComposeView composeView, TextView hintText,
      ConstraintLayout contentLayout, ComposeView composeBottom,
      TextView messageText, Button confirmButton,
      ComposeRowBinding footer) {
    this.rootView = rootView;
    this.headerSection = headerSection;
    this.barrier = barrier;
    this.cameraInfo = cameraInfo;
    this.statusText = statusText;
    this.inputField = inputField;
    this.frame = frame;
    this.overlay = overlay;
    this.composeView = composeView;
    this.hintText = hintText;
    this.contentLayout = contentLayout;
    this.composeBottom = composeBottom;
    this.messageText = messageText;
    this.confirmButton = confirmButton;
    this.footer = footer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CameraScanBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is used only so the inflater can build layout params for the new root; because
    // attachToRoot is false, the call returns that root and not parent.
    View root = inflater.inflate(2131492902, parent, false);
    // Adding the view afterwards means bind always gets the inflated root; a null parent with
    // attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraScanBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: header_section, barrier and cameraInfo are present but statusText is absent, so the
    // break leaves id at R.id.statusText and the message ends with ":id/statusText".
    missingId: {
      id = R.id.header_section;
      View headerSection = ViewBindings.findChildViewById(rootView, id);
      if (headerSection == null) {
        break missingId;
      }
      // Since LoadingBinding.bind runs right here, a header missing its progress_bar throws a
      // message naming progress_bar before barrier is even looked up.
      LoadingBinding binding_headerSection = LoadingBinding.bind(headerSection);

      id = R.id.barrier;
      // Each lookup assigns to a typed local, so a view that carries the id but is of another
      // class throws ClassCastException at this assignment instead of being skipped.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.cameraInfo;
      CameraInfoView cameraInfo = ViewBindings.findChildViewById(rootView, id);
      if (cameraInfo == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.inputField;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.overlay;
      // Typed as plain View, this lookup accepts any view that carries the overlay id.
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.composeView;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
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
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer is wrapped last, so anything it requires is checked only after every other view
      // of this layout has been found.
      ComposeRowBinding binding_footer = ComposeRowBinding.bind(footer);

      // The ConstraintLayout cast runs only on this success path; with every view found, a root of
      // a different type throws ClassCastException here.
      return new CameraScanBinding((ConstraintLayout) rootView, binding_headerSection, barrier,
          cameraInfo, statusText, inputField, frame, overlay, composeView, hintText, contentLayout,
          composeBottom, messageText, confirmButton, binding_footer);
    }
    // Only a break reaches this point, with id naming the failed lookup; getResourceName throws
    // Resources.NotFoundException if that id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
