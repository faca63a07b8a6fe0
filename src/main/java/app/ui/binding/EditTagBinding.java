/*
 * Holds typed references to the views of the edit_tag layout, found once by id when bound. inflate
 * builds the view tree without attaching it, adds it to parent only on request, and then hands the
 * root to bind. bind looks up every child by id in a fixed order and either builds the binding or
 * throws, naming the first id it could not find. The root itself must be a ScrollView because bind
 * casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Typed references to the views of R.layout.edit_tag, the form EditTagFragment shows. bind throws
 * when a view is missing, so every field is non-null.
 */
public final class EditTagBinding implements ViewBinding {
  /**
   * The inflated root, exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ConstraintLayout editTagContainer;

  @NonNull
  public final ConstraintLayout loadingContainerLayout;

  @NonNull
  public final EditTextWithLabel codeView;

  @NonNull
  public final EditTextWithLabel firstNameView;

  @NonNull
  public final EditTextWithLabel lastNameView;

  @NonNull
  public final TextView groupingOneLabel;

  @NonNull
  public final ProjectRowView groupingOneEntry;

  /**
   * Each grouping has three views: a label, a ProjectRowView for the existing entry and an
   * EditText for a new one; the second grouping mirrors the first below.
   */
  @NonNull
  public final EditText newGroupingOneEntry;

  @NonNull
  public final TextView groupingTwoLabel;

  @NonNull
  public final ProjectRowView groupingTwoEntry;

  @NonNull
  public final EditText newGroupingTwoEntry;

  @NonNull
  public final Button generateCodeButton;

  @NonNull
  public final TextView additionalInfo;

  @NonNull
  public final RecyclerView additionalOptionsList;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView valueSelectorExplanation;

  @NonNull
  public final RecyclerView valueSelector;

  /**
   * The constructor is private, so instances come only from bind, which has already checked each
   * view for null; the constructor itself checks nothing.
   */
  private EditTagBinding(@NonNull ScrollView rootView, @NonNull ConstraintLayout
      editTagContainer, @NonNull ConstraintLayout loadingContainerLayout, @NonNull EditTextWithLabel
      codeView, @NonNull EditTextWithLabel firstNameView, @NonNull EditTextWithLabel lastNameView,
      @NonNull TextView groupingOneLabel, @NonNull ProjectRowView groupingOneEntry, @NonNull
      EditText newGroupingOneEntry, @NonNull TextView groupingTwoLabel, @NonNull ProjectRowView
      groupingTwoEntry, @NonNull EditText newGroupingTwoEntry, @NonNull Button generateCodeButton,
      @NonNull TextView additionalInfo, @NonNull RecyclerView additionalOptionsList, @NonNull Button
      saveButton, @NonNull TextView valueSelectorExplanation, @NonNull RecyclerView valueSelector) {
    this.rootView = rootView;
    this.editTagContainer = editTagContainer;
    this.loadingContainerLayout = loadingContainerLayout;
    this.codeView = codeView;
    this.firstNameView = firstNameView;
    this.lastNameView = lastNameView;
    this.groupingOneLabel = groupingOneLabel;
    this.groupingOneEntry = groupingOneEntry;
    this.newGroupingOneEntry = newGroupingOneEntry;
    this.groupingTwoLabel = groupingTwoLabel;
    this.groupingTwoEntry = groupingTwoEntry;
    this.newGroupingTwoEntry = newGroupingTwoEntry;
    this.generateCodeButton = generateCodeButton;
    this.additionalInfo = additionalInfo;
    this.additionalOptionsList = additionalOptionsList;
    this.saveButton = saveButton;
    this.valueSelectorExplanation = valueSelectorExplanation;
    this.valueSelector = valueSelector;
  }

  /**
   * Narrows ViewBinding.getRoot to ScrollView, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even when the caller asks to attach, so the inflater returns the
    // layout's own root rather than parent; attaching happens on the next lines instead.
    View root = inflater.inflate(R.layout.edit_tag, parent, false);
    // Attaching needs a non-null parent; with a null parent, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTagBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the missing view.
    int id;
    // Labeled block: each failed lookup breaks out of it, skipping the return and falling through
    // to the throw below; reaching its end means all views were found.
    missingId: {
      id = R.id.editTagContainer;
      // findChildViewById searches below the root, not the root itself, and returns null when no
      // view has the id. A view with this id but another type fails with ClassCastException at the
      // assignment instead of breaking out.
      ConstraintLayout editTagContainer = ViewBindings.findChildViewById(rootView, id);
      if (editTagContainer == null) {
        break missingId;
      }

      id = R.id.loadingContainerLayout;
      ConstraintLayout loadingContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainerLayout == null) {
        break missingId;
      }

      id = R.id.codeView;
      EditTextWithLabel codeView = ViewBindings.findChildViewById(rootView, id);
      if (codeView == null) {
        break missingId;
      }

      id = R.id.firstNameView;
      EditTextWithLabel firstNameView = ViewBindings.findChildViewById(rootView, id);
      if (firstNameView == null) {
        break missingId;
      }

      id = R.id.lastNameView;
      EditTextWithLabel lastNameView = ViewBindings.findChildViewById(rootView, id);
      if (lastNameView == null) {
        break missingId;
      }

      id = R.id.groupingOneLabel;
      TextView groupingOneLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupingOneLabel == null) {
        break missingId;
      }

      id = R.id.groupingOneEntry;
      ProjectRowView groupingOneEntry = ViewBindings.findChildViewById(rootView, id);
      if (groupingOneEntry == null) {
        break missingId;
      }

      id = R.id.newGroupingOneEntry;
      EditText newGroupingOneEntry = ViewBindings.findChildViewById(rootView, id);
      if (newGroupingOneEntry == null) {
        break missingId;
      }

      id = R.id.groupingTwoLabel;
      TextView groupingTwoLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupingTwoLabel == null) {
        break missingId;
      }

      id = R.id.groupingTwoEntry;
      ProjectRowView groupingTwoEntry = ViewBindings.findChildViewById(rootView, id);
      if (groupingTwoEntry == null) {
        break missingId;
      }

      id = R.id.newGroupingTwoEntry;
      EditText newGroupingTwoEntry = ViewBindings.findChildViewById(rootView, id);
      if (newGroupingTwoEntry == null) {
        break missingId;
      }

      id = R.id.generateCodeButton;
      Button generateCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (generateCodeButton == null) {
        break missingId;
      }

      id = R.id.additionalInfo;
      TextView additionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (additionalInfo == null) {
        break missingId;
      }

      id = R.id.additionalOptionsList;
      RecyclerView additionalOptionsList = ViewBindings.findChildViewById(rootView, id);
      if (additionalOptionsList == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.valueSelectorExplanation;
      TextView valueSelectorExplanation = ViewBindings.findChildViewById(rootView, id);
      if (valueSelectorExplanation == null) {
        break missingId;
      }

      // This is the last lookup; a new view in the layout needs its own lookup block before the
      // return, plus a field and a constructor parameter.
      id = R.id.valueSelector;
      RecyclerView valueSelector = ViewBindings.findChildViewById(rootView, id);
      if (valueSelector == null) {
        break missingId;
      }

      // Casts the root to ScrollView; a root of another type throws ClassCastException, and only
      // after all the views were found.
      return new EditTagBinding((ScrollView) rootView, editTagContainer, loadingContainerLayout,
          codeView, firstNameView, lastNameView, groupingOneLabel, groupingOneEntry,
          newGroupingOneEntry, groupingTwoLabel, groupingTwoEntry, newGroupingTwoEntry,
          generateCodeButton, additionalInfo, additionalOptionsList, saveButton,
          valueSelectorExplanation, valueSelector);
    }
    // getResourceName turns the numeric id into its package:type/entry form, for example
    // com.jallalio.unleashed:id/saveButton when the save button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // If codeView and saveButton are both missing, only codeView is reported, because the lookups
    // stop at the first miss.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
