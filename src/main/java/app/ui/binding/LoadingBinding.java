/*
 * Binds a small section made of a label, a progress bar and two guidelines under a
 * ConstraintLayout root. It has only bind, and no inflate method, so it wraps a view tree that
 * already exists, such as the header found by the screen bindings. Missing children make it throw
 * NullPointerException with the missing id's name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.jallalio.unleashed.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LoadingBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView label;

  public final ConstraintLayout container;

  public final ProgressBar progressBar;

  public final Guideline startGuideline;

  public final Guideline endGuideline;

  private LoadingBinding(ConstraintLayout rootView, TextView label,
      ConstraintLayout container, ProgressBar progressBar,
      Guideline startGuideline, Guideline endGuideline) {
    this.rootView = rootView;
    this.label = label;
    this.container = container;
    this.progressBar = progressBar;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LoadingBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // The container field is the root itself, cast here before progress_bar is looked up, so a
      // root that is not a ConstraintLayout throws ClassCastException once label is found, even if
      // later views are missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.startGuideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.endGuideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      // The root and container arguments are the same object, so getRoot() and container return
      // one view.
      return new LoadingBinding((ConstraintLayout) rootView, label, container, progressBar,
          startGuideline, endGuideline);
    }
    // Only a break reaches here; a header whose label is missing makes the enclosing screen's bind
    // fail with a message naming label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
