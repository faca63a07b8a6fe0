/*
 * Holds typed references to the views of the project_edit screen. These include header text and
 * layout, two RecyclerViews, three labeled inputs, two project rows with labels, two plain
 * EditTexts, save and cancel buttons, a progress area, and status and empty-state texts. The root
 * is a ScrollView, so getRoot returns that type rather than a ConstraintLayout. inflate builds the
 * tree and hands it to bind, which resolves twenty IDs in order and throws a NullPointerException
 * naming the first one missing. scrollContainer is not looked up but taken from the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.EditTextWithLabel;
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView;

public final class ProjectEditBinding implements ViewBinding {
  /**
   * The bound ScrollView; scrollContainer refers to the same object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final EditTextWithLabel nameInput;

  @NonNull
  public final ConstraintLayout detailsLayout;

  @NonNull
  public final EditTextWithLabel descriptionInput;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ProjectRowView firstProjectRow;

  @NonNull
  public final TextView firstProjectLabel;

  @NonNull
  public final ProjectRowView secondProjectRow;

  @NonNull
  public final TextView secondProjectLabel;

  @NonNull
  public final EditTextWithLabel locationInput;

  /**
   * Filled from the ID progressLayout, not footerLayout.
   */
  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  /**
   * Same object as rootView, exposed again as a public field.
   */
  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final EditText titleEdit;

  @NonNull
  public final EditText notesEdit;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final RecyclerView mediaList;

  @NonNull
  public final TextView emptyText;

  private ProjectEditBinding(@NonNull ScrollView rootView, @NonNull TextView headerText,
      @NonNull RelativeLayout headerLayout, @NonNull RecyclerView itemList,
      @NonNull EditTextWithLabel nameInput, @NonNull ConstraintLayout detailsLayout,
      @NonNull EditTextWithLabel descriptionInput, @NonNull Button saveButton,
      @NonNull ProjectRowView firstProjectRow, @NonNull TextView firstProjectLabel,
      @NonNull ProjectRowView secondProjectRow, @NonNull TextView secondProjectLabel,
      @NonNull EditTextWithLabel locationInput, @NonNull ConstraintLayout footerLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView statusText,
      @NonNull ScrollView scrollContainer, @NonNull EditText titleEdit, @NonNull EditText notesEdit,
      @NonNull Button cancelButton, @NonNull RecyclerView mediaList, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.headerText = headerText;
    this.headerLayout = headerLayout;
    this.itemList = itemList;
    this.nameInput = nameInput;
    this.detailsLayout = detailsLayout;
    this.descriptionInput = descriptionInput;
    this.saveButton = saveButton;
    this.firstProjectRow = firstProjectRow;
    this.firstProjectLabel = firstProjectLabel;
    this.secondProjectRow = secondProjectRow;
    this.secondProjectLabel = secondProjectLabel;
    this.locationInput = locationInput;
    this.footerLayout = footerLayout;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.scrollContainer = scrollContainer;
    this.titleEdit = titleEdit;
    this.notesEdit = notesEdit;
    this.cancelButton = cancelButton;
    this.mediaList = mediaList;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout params from that parent
    // without adding it. The addView below then needs parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.project_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectEditBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Every lookup below sets id first. A break skips the constructor and leaves id naming the
    // view that was not found.
    missingId: {
      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // itemList and mediaList are separate RecyclerViews with their own IDs, and neither gets an
      // adapter here.
      id = R.id.itemList;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.nameInput;
      // The assignment casts the found view to EditTextWithLabel. A view of another class under
      // this ID throws ClassCastException here instead of the missing-view error.
      EditTextWithLabel nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.detailsLayout;
      ConstraintLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.descriptionInput;
      EditTextWithLabel descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The two project rows and their labels are checked as pairs, row then label. A missing
      // first label is therefore reported before any missing second row.
      id = R.id.firstProjectRow;
      ProjectRowView firstProjectRow = ViewBindings.findChildViewById(rootView, id);
      if (firstProjectRow == null) {
        break missingId;
      }

      id = R.id.firstProjectLabel;
      TextView firstProjectLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstProjectLabel == null) {
        break missingId;
      }

      id = R.id.secondProjectRow;
      ProjectRowView secondProjectRow = ViewBindings.findChildViewById(rootView, id);
      if (secondProjectRow == null) {
        break missingId;
      }

      id = R.id.secondProjectLabel;
      TextView secondProjectLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondProjectLabel == null) {
        break missingId;
      }

      id = R.id.locationInput;
      EditTextWithLabel locationInput = ViewBindings.findChildViewById(rootView, id);
      if (locationInput == null) {
        break missingId;
      }

      // The progress container is found under progressLayout and stored as footerLayout. A layout
      // whose container uses a different ID fails this check.
      id = R.id.progressLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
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

      // The root is cast, not searched for, so this step never breaks. It throws
      // ClassCastException if the root is not a ScrollView, and only after the fifteen lookups
      // before it have succeeded.
      ScrollView scrollContainer = (ScrollView) rootView;

      // The lookups resume after the root cast, so a missing titleEdit is reported only when the
      // root is a ScrollView.
      id = R.id.titleEdit;
      EditText titleEdit = ViewBindings.findChildViewById(rootView, id);
      if (titleEdit == null) {
        break missingId;
      }

      id = R.id.notesEdit;
      EditText notesEdit = ViewBindings.findChildViewById(rootView, id);
      if (notesEdit == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.mediaList;
      RecyclerView mediaList = ViewBindings.findChildViewById(rootView, id);
      if (mediaList == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // The same root appears twice in this call, once as rootView and once as scrollContainer.
      return new ProjectEditBinding((ScrollView) rootView, headerText, headerLayout, itemList,
          nameInput, detailsLayout, descriptionInput, saveButton, firstProjectRow, firstProjectLabel,
          secondProjectRow, secondProjectLabel, locationInput, footerLayout, progressBar, statusText,
          scrollContainer, titleEdit, notesEdit, cancelButton, mediaList, emptyText);
    }
    // For example, with emptyText alone absent, the message ends in id/emptyText, since it is the
    // last ID tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
