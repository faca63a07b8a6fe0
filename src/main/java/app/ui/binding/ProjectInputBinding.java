/*
 * Holds typed references to the views of the project_input layout: a project row, a title, a
 * progress area with a bar and status text, a submit button and two EditTexts. inflate builds the
 * tree and passes it to bind, which resolves eight IDs in order and throws a NullPointerException
 * naming the first one missing. contentLayout is not looked up; it is the root ConstraintLayout
 * itself, so it and getRoot return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView;

public final class ProjectInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProjectRowView projectRow;

  /**
   * Set by casting the root in bind, so it is always the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout progressLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final EditText notesEdit;

  private ProjectInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProjectRowView projectRow, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView titleText, @NonNull ConstraintLayout progressLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView statusText, @NonNull Button submitButton,
      @NonNull EditText nameEdit, @NonNull EditText notesEdit) {
    this.rootView = rootView;
    this.projectRow = projectRow;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.progressLayout = progressLayout;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.submitButton = submitButton;
    this.nameEdit = nameEdit;
    this.notesEdit = notesEdit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends only its layout params here. addView runs below on request and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.project_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectInputBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // A break from any check lands at the throw with id set to the view that failed.
    missingId: {
      id = R.id.projectRow;
      ProjectRowView projectRow = ViewBindings.findChildViewById(rootView, id);
      if (projectRow == null) {
        break missingId;
      }

      // This cast runs after the projectRow lookup, so a missing project row is reported even when
      // the root is not a ConstraintLayout. Otherwise, a wrong root type fails here with
      // ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // The title and notes fields use the IDs inputTitleText and inputNotesEdit rather than IDs
      // matching the field names.
      id = R.id.inputTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      ConstraintLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.nameEdit;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.inputNotesEdit;
      EditText notesEdit = ViewBindings.findChildViewById(rootView, id);
      if (notesEdit == null) {
        break missingId;
      }

      return new ProjectInputBinding((ConstraintLayout) rootView, projectRow, contentLayout,
          titleText, progressLayout, progressBar, statusText, submitButton, nameEdit, notesEdit);
    }
    // For example, if progressBar and submitButton are both missing, only id/progressBar, which is
    // checked first, is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
