/*
 * Binds a layout whose root is a ScrollView and that holds a project form: a cancel button, four
 * pairs of setting key labels and ProjectRowView values, two containers, a progress bar with
 * status text, an editable name with its label, a RecyclerView and labels for the empty and footer
 * states. inflate creates the layout from its resource, optionally adds it to a parent, and calls
 * bind. bind checks nineteen child ids in a fixed order and throws a NullPointerException naming
 * the first one missing. The scroll view field is not looked up: it is the root itself.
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

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.ProjectRowView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProjectDetailBinding implements ViewBinding {
  /**
   * The ScrollView given to bind; getRoot returns it, typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button captureProjectCancel;

  /**
   * Values are shown in ProjectRowView instances, and each has a matching TextView key field
   * declared next to it.
   */
  @NonNull
  public final ProjectRowView captureProjectPrimarySettingValue;

  @NonNull
  public final TextView captureProjectPrimarySettingKey;

  @NonNull
  public final ProjectRowView captureProjectSecondarySettingValue;

  @NonNull
  public final TextView captureProjectSecondarySettingKey;

  @NonNull
  public final ConstraintLayout captureProjectInitiationDialogSettingContainer;

  @NonNull
  public final ConstraintLayout captureProjectInitiationDialogContentContainer;

  @NonNull
  public final ProgressBar captureProjectProgress;

  @NonNull
  public final TextView captureProjectStatusText;

  /**
   * The same object as rootView: bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ScrollView projectScrollView;

  @NonNull
  public final EditText captureProjectEditName;

  @NonNull
  public final TextView captureProjectEditNameLabel;

  @NonNull
  public final ProjectRowView captureProjectTertiarySettingValue;

  @NonNull
  public final TextView captureProjectTertiarySettingKey;

  @NonNull
  public final ProjectRowView captureProjectQuaternarySettingValue;

  @NonNull
  public final TextView captureProjectQuaternarySettingKey;

  /**
   * Resolved through the recycler_view id; the binding only holds the reference and sets neither
   * adapter nor layout manager.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView captureProjectSessionEmptyLabel;

  @NonNull
  public final TextView captureProjectSectionFooterLabel;

  /**
   * Private, so instances come only from bind. The parameter order must match the argument order
   * in bind's return statement, because neighbouring parameters share types and a swap would still
   * compile.
   */
  private ProjectDetailBinding(@NonNull ScrollView rootView, @NonNull Button captureProjectCancel,
      @NonNull ProjectRowView captureProjectPrimarySettingValue,
      @NonNull TextView captureProjectPrimarySettingKey,
      @NonNull ProjectRowView captureProjectSecondarySettingValue,
      @NonNull TextView captureProjectSecondarySettingKey,
      @NonNull ConstraintLayout captureProjectInitiationDialogSettingContainer,
      @NonNull ConstraintLayout captureProjectInitiationDialogContentContainer,
      @NonNull ProgressBar captureProjectProgress, @NonNull TextView captureProjectStatusText,
      @NonNull ScrollView projectScrollView, @NonNull EditText captureProjectEditName,
      @NonNull TextView captureProjectEditNameLabel,
      @NonNull ProjectRowView captureProjectTertiarySettingValue,
      @NonNull TextView captureProjectTertiarySettingKey,
      @NonNull ProjectRowView captureProjectQuaternarySettingValue,
      @NonNull TextView captureProjectQuaternarySettingKey, @NonNull RecyclerView recyclerView,
      @NonNull TextView captureProjectSessionEmptyLabel,
      @NonNull TextView captureProjectSectionFooterLabel) {
    this.rootView = rootView;
    this.captureProjectCancel = captureProjectCancel;
    this.captureProjectPrimarySettingValue = captureProjectPrimarySettingValue;
    this.captureProjectPrimarySettingKey = captureProjectPrimarySettingKey;
    this.captureProjectSecondarySettingValue = captureProjectSecondarySettingValue;
    this.captureProjectSecondarySettingKey = captureProjectSecondarySettingKey;
    this.captureProjectInitiationDialogSettingContainer = captureProjectInitiationDialogSettingContainer;
    this.captureProjectInitiationDialogContentContainer = captureProjectInitiationDialogContentContainer;
    this.captureProjectProgress = captureProjectProgress;
    this.captureProjectStatusText = captureProjectStatusText;
    this.projectScrollView = projectScrollView;
    this.captureProjectEditName = captureProjectEditName;
    this.captureProjectEditNameLabel = captureProjectEditNameLabel;
    this.captureProjectTertiarySettingValue = captureProjectTertiarySettingValue;
    this.captureProjectTertiarySettingKey = captureProjectTertiarySettingKey;
    this.captureProjectQuaternarySettingValue = captureProjectQuaternarySettingValue;
    this.captureProjectQuaternarySettingKey = captureProjectQuaternarySettingKey;
    this.recyclerView = recyclerView;
    this.captureProjectSessionEmptyLabel = captureProjectSessionEmptyLabel;
    this.captureProjectSectionFooterLabel = captureProjectSectionFooterLabel;
  }

  /**
   * Return type is narrowed to ScrollView, so callers get the scroll container without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent only supplies layout params; adding the view
    // is left to the next step.
    View root = inflater.inflate(R.layout.view_camera_project_info, parent, false);
    // Only when attachToParent is true is the inflated root added to the parent; otherwise the
    // caller owns its placement.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the inflated root checks that the layout resource contains every required id before
    // the binding is returned.
    return bind(root);
  }

  @NonNull
  public static ProjectDetailBinding bind(@NonNull View view) {
    // Updated before each lookup so that, after a break, it holds the id of the view that was not
    // found.
    int id;
    // Nineteen lookups share one exit. The first null ends the search, so if the cancel button and
    // the status text are both missing, only the cancel button is reported.
    missingId: {
      id = R.id.capture_project_cancel;
      Button captureProjectCancel = (Button) ViewBindings.findChildViewById(view, R.id.capture_project_cancel);
      if (captureProjectCancel == null) {
        break missingId;
      }

      id = R.id.capture_project_primary_setting_value;
      // The cast happens before the null check, so a view with this id of a class other than
      // ProjectRowView throws ClassCastException, not the missing-view error.
      ProjectRowView captureProjectPrimarySettingValue = (ProjectRowView) ViewBindings.findChildViewById(view, R.id.capture_project_primary_setting_value);
      if (captureProjectPrimarySettingValue == null) {
        break missingId;
      }

      id = R.id.capture_project_primary_setting_key;
      TextView captureProjectPrimarySettingKey = (TextView) ViewBindings.findChildViewById(view, R.id.capture_project_primary_setting_key);
      if (captureProjectPrimarySettingKey == null) {
        break missingId;
      }

      id = R.id.capture_project_secondary_setting_value;
      ProjectRowView captureProjectSecondarySettingValue = (ProjectRowView) ViewBindings.findChildViewById(view, R.id.capture_project_secondary_setting_value);
      if (captureProjectSecondarySettingValue == null) {
        break missingId;
      }

      id = R.id.capture_project_secondary_setting_key;
      TextView captureProjectSecondarySettingKey = (TextView) ViewBindings.findChildViewById(view, R.id.capture_project_secondary_setting_key);
      if (captureProjectSecondarySettingKey == null) {
        break missingId;
      }

      id = R.id.capture_project_initiation_dialog_setting_container;
      // Both containers are cast to ConstraintLayout; a container of any other layout class with
      // these ids fails its cast.
      ConstraintLayout captureProjectInitiationDialogSettingContainer = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.capture_project_initiation_dialog_setting_container);
      if (captureProjectInitiationDialogSettingContainer == null) {
        break missingId;
      }

      id = R.id.capture_project_initiation_dialog_content_container;
      ConstraintLayout captureProjectInitiationDialogContentContainer = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.capture_project_initiation_dialog_content_container);
      if (captureProjectInitiationDialogContentContainer == null) {
        break missingId;
      }

      id = R.id.capture_project_progress;
      ProgressBar captureProjectProgress = (ProgressBar) ViewBindings.findChildViewById(view, R.id.capture_project_progress);
      if (captureProjectProgress == null) {
        break missingId;
      }

      id = R.id.capture_project_status_text;
      TextView captureProjectStatusText = (TextView) ViewBindings.findChildViewById(view, R.id.capture_project_status_text);
      if (captureProjectStatusText == null) {
        break missingId;
      }

      // No id is set and nothing is checked: the root cast cannot yield null, and it throws
      // ClassCastException if the view is not a ScrollView.
      ScrollView projectScrollView = (ScrollView) view;

      id = R.id.capture_project_edit_name;
      EditText captureProjectEditName = (EditText) ViewBindings.findChildViewById(view, R.id.capture_project_edit_name);
      if (captureProjectEditName == null) {
        break missingId;
      }

      // This id is written in camelCase, unlike its snake_case neighbours, and references to it
      // must keep that exact spelling.
      id = R.id.captureProjectEditNameLabel;
      TextView captureProjectEditNameLabel = (TextView) ViewBindings.findChildViewById(view, R.id.captureProjectEditNameLabel);
      if (captureProjectEditNameLabel == null) {
        break missingId;
      }

      id = R.id.capture_project_tertiary_setting_value;
      ProjectRowView captureProjectTertiarySettingValue = (ProjectRowView) ViewBindings.findChildViewById(view, R.id.capture_project_tertiary_setting_value);
      if (captureProjectTertiarySettingValue == null) {
        break missingId;
      }

      id = R.id.capture_project_tertiary_setting_key;
      TextView captureProjectTertiarySettingKey = (TextView) ViewBindings.findChildViewById(view, R.id.capture_project_tertiary_setting_key);
      if (captureProjectTertiarySettingKey == null) {
        break missingId;
      }

      id = R.id.capture_project_quaternary_setting_value;
      ProjectRowView captureProjectQuaternarySettingValue = (ProjectRowView) ViewBindings.findChildViewById(view, R.id.capture_project_quaternary_setting_value);
      if (captureProjectQuaternarySettingValue == null) {
        break missingId;
      }

      id = R.id.capture_project_quaternary_setting_key;
      TextView captureProjectQuaternarySettingKey = (TextView) ViewBindings.findChildViewById(view, R.id.capture_project_quaternary_setting_key);
      if (captureProjectQuaternarySettingKey == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The lookup requires an androidx RecyclerView; any other list view with this id fails the
      // cast.
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_view);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.capture_project_session_empty_label;
      TextView captureProjectSessionEmptyLabel = (TextView) ViewBindings.findChildViewById(view, R.id.capture_project_session_empty_label);
      if (captureProjectSessionEmptyLabel == null) {
        break missingId;
      }

      id = R.id.capture_project_section_footer_label;
      TextView captureProjectSectionFooterLabel = (TextView) ViewBindings.findChildViewById(view, R.id.capture_project_section_footer_label);
      if (captureProjectSectionFooterLabel == null) {
        break missingId;
      }

      // Reached only after all nineteen checks pass. The root is cast again for rootView, so
      // rootView and projectScrollView refer to the same view.
      return new ProjectDetailBinding((ScrollView) view, captureProjectCancel,
          captureProjectPrimarySettingValue, captureProjectPrimarySettingKey,
          captureProjectSecondarySettingValue, captureProjectSecondarySettingKey,
          captureProjectInitiationDialogSettingContainer,
          captureProjectInitiationDialogContentContainer, captureProjectProgress,
          captureProjectStatusText, projectScrollView, captureProjectEditName,
          captureProjectEditNameLabel, captureProjectTertiarySettingValue,
          captureProjectTertiarySettingKey, captureProjectQuaternarySettingValue,
          captureProjectQuaternarySettingKey, recyclerView, captureProjectSessionEmptyLabel,
          captureProjectSectionFooterLabel);
    }
    // Shared failure path. getResourceName turns the recorded id into a readable
    // package:type/entry name for the message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
