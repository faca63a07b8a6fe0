/*
 * Wraps a form whose root is a ScrollView holding five ProjectRowViews, several labels, a save
 * button, two ConstraintLayout sections, a progress bar, an EditText and a RecyclerView. inflate
 * builds R.layout.project_form and hands the root to bind. bind looks up nineteen children in a
 * fixed order and returns one immutable holder, or throws a NullPointerException naming the first
 * missing id. Role-named getters give second names for eight fields; each returns that field's
 * instance, so both names always refer to the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView;

/**
 * View Binding Class for {@link R.layout#project_form}.
 */
public final class ProjectFormBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ProjectRowView projectRowTop;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ProjectRowView projectRowMiddle;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ProjectRowView projectRowBottom;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final ProjectRowView projectRowExtra;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final ProjectRowView projectRowFooter;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ConstraintLayout statusLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView errorText;

  /**
   * The same ScrollView instance as the private rootView and getRoot, not a separate child; bind
   * takes it from the root itself.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView helperText;

  /**
   * Filled from the view whose id is projectRecyclerView.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView countText;

  /**
   * Only bind calls this, after every view was found, so no field is null once a binding exists.
   */
  private ProjectFormBinding(@NonNull ScrollView rootView, @NonNull ProjectRowView projectRowTop,
      @NonNull TextView titleText, @NonNull Button saveButton,
      @NonNull ProjectRowView projectRowMiddle, @NonNull TextView labelText,
      @NonNull ProjectRowView projectRowBottom, @NonNull TextView valueText,
      @NonNull ProjectRowView projectRowExtra, @NonNull TextView hintText,
      @NonNull ConstraintLayout formLayout, @NonNull ProjectRowView projectRowFooter,
      @NonNull TextView footerText, @NonNull ConstraintLayout statusLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView errorText,
      @NonNull ScrollView scrollView, @NonNull EditText editText, @NonNull TextView helperText,
      @NonNull RecyclerView recyclerView, @NonNull TextView countText) {
    this.rootView = rootView;
    this.projectRowTop = projectRowTop;
    this.titleText = titleText;
    this.saveButton = saveButton;
    this.projectRowMiddle = projectRowMiddle;
    this.labelText = labelText;
    this.projectRowBottom = projectRowBottom;
    this.valueText = valueText;
    this.projectRowExtra = projectRowExtra;
    this.hintText = hintText;
    this.formLayout = formLayout;
    this.projectRowFooter = projectRowFooter;
    this.footerText = footerText;
    this.statusLayout = statusLayout;
    this.progressBar = progressBar;
    this.errorText = errorText;
    this.scrollView = scrollView;
    this.editText = editText;
    this.helperText = helperText;
    this.recyclerView = recyclerView;
    this.countText = countText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  // The import mapper (CsvImportMapperFragment) names these views by their role. The fields are
  // in the generated order (alphabetical by id), which puts the grouping rows after the first-name
  // pair and the value selector last.

  @NonNull
  public ProjectRowView getGroupingOneEntry() {
    // Returns the projectRowBottom field, so changes made through either name affect the same row.
    return projectRowBottom;
  }

  /**
   * Second name for projectRowExtra; no lookup runs, and it returns the instance bind stored.
   */
  @NonNull
  public ProjectRowView getGroupingTwoEntry() {
    return projectRowExtra;
  }

  /**
   * Same Button as saveButton.
   */
  @NonNull
  public Button getDoneButton() {
    return saveButton;
  }

  /**
   * Same ConstraintLayout as formLayout.
   */
  @NonNull
  public ConstraintLayout getImportContainer() {
    return formLayout;
  }

  /**
   * Same ConstraintLayout as statusLayout.
   */
  @NonNull
  public ConstraintLayout getLoadingContainerLayout() {
    return statusLayout;
  }

  /**
   * Same EditText as editText.
   */
  @NonNull
  public EditText getProjectNameEntry() {
    return editText;
  }

  /**
   * Same RecyclerView as recyclerView, which bind found under the id projectRecyclerView.
   */
  @NonNull
  public RecyclerView getValueSelector() {
    return recyclerView;
  }

  /**
   * Same TextView as countText.
   */
  @NonNull
  public TextView getValueSelectorExplanation() {
    return countText;
  }

  /**
   * Inflates without attaching, so the parent only lends layout parameters. With attachToParent
   * true the root is added through addView, which needs a non-null parent. The result is whatever
   * bind returns.
   */
  @NonNull
  public static ProjectFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.project_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in declaration order and stop at the first null, so with both titleText and
   * countText absent the message names titleText. The ScrollView cast sits partway through the
   * walk, not at its end.
   */
  @NonNull
  public static ProjectFormBinding bind(@NonNull View rootView) {
    // Any missing child breaks out to the error below.
    int id;
    missingId: {
      id = R.id.projectRowTop;
      ProjectRowView projectRowTop = ViewBindings.findChildViewById(rootView, id);
      if (projectRowTop == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.projectRowMiddle;
      ProjectRowView projectRowMiddle = ViewBindings.findChildViewById(rootView, id);
      if (projectRowMiddle == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.projectRowBottom;
      ProjectRowView projectRowBottom = ViewBindings.findChildViewById(rootView, id);
      if (projectRowBottom == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.projectRowExtra;
      ProjectRowView projectRowExtra = ViewBindings.findChildViewById(rootView, id);
      if (projectRowExtra == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.formLayout;
      ConstraintLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.projectRowFooter;
      ProjectRowView projectRowFooter = ViewBindings.findChildViewById(rootView, id);
      if (projectRowFooter == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      ConstraintLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The root is cast here rather than at the end. A root that is not a ScrollView therefore
      // throws ClassCastException after errorText is found, before editText, helperText,
      // projectRecyclerView and countText are checked.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.helperText;
      TextView helperText = ViewBindings.findChildViewById(rootView, id);
      if (helperText == null) {
        break missingId;
      }

      id = R.id.projectRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      // rootView and scrollView are passed as the same object, so getRoot and the scrollView field
      // return one view.
      return new ProjectFormBinding((ScrollView) rootView, projectRowTop, titleText, saveButton,
          projectRowMiddle, labelText, projectRowBottom, valueText, projectRowExtra, hintText,
          formLayout, projectRowFooter, footerText, statusLayout, progressBar, errorText, scrollView,
          editText, helperText, recyclerView, countText);
    }
    // id is the last id assigned before the walk stopped, and getResourceName expands it to the
    // full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
