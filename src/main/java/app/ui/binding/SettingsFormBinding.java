/*
 * Binds a ConstraintLayout-rooted settings form: a constraint Group, a text input container with
 * clear, help and hint views, a switch with its label, and a submit button with error and progress
 * views. inflate builds the form from its layout resource, attaches it to the parent only on
 * request, and then binds it. bind looks up eleven ids in a fixed order and either returns an
 * instance with every field set or throws a NullPointerException that names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.jallalio.unleashed.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group is looked up like any other view, though it is a helper that groups
   * other views by reference rather than drawing content of its own.
   */
  @NonNull
  public final Group formContainer;

  /**
   * A material TextInputLayout; bind casts the view with this id to it, so the layout must use
   * that widget class.
   */
  @NonNull
  public final TextInputLayout inputContainer;

  @NonNull
  public final ImageView linkHelpImageView;

  /**
   * Typed as the AppCompat SwitchCompat, not the framework Switch, so the layout view with this id
   * must be that class.
   */
  @NonNull
  public final SwitchCompat settingSwitch;

  @NonNull
  public final TextView settingSwitchTextView;

  /**
   * submitButton, submitError and submitProgress are separate views; the binding only holds them,
   * and showing or hiding them is left to callers.
   */
  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView submitError;

  @NonNull
  public final ProgressBar submitProgress;

  @NonNull
  public final ImageView textClearButton;

  @NonNull
  public final TextView textEntryHint;

  @NonNull
  public final ImageView textHelp;

  /**
   * Private; bind is the only caller, and it passes views only after each one has been found.
   */
  private SettingsFormBinding(@NonNull ConstraintLayout rootView, @NonNull Group formContainer,
      @NonNull TextInputLayout inputContainer, @NonNull ImageView linkHelpImageView,
      @NonNull SwitchCompat settingSwitch, @NonNull TextView settingSwitchTextView,
      @NonNull Button submitButton, @NonNull TextView submitError,
      @NonNull ProgressBar submitProgress, @NonNull ImageView textClearButton,
      @NonNull TextView textEntryHint, @NonNull ImageView textHelp) {
    this.rootView = rootView;
    this.formContainer = formContainer;
    this.inputContainer = inputContainer;
    this.linkHelpImageView = linkHelpImageView;
    this.settingSwitch = settingSwitch;
    this.settingSwitchTextView = settingSwitchTextView;
    this.submitButton = submitButton;
    this.submitError = submitError;
    this.submitProgress = submitProgress;
    this.textClearButton = textClearButton;
    this.textEntryHint = textEntryHint;
    this.textHelp = textHelp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, is used only to create fitting layout params, because attachToRoot is
    // false.
    View root = inflater.inflate(R.layout.view_settings_form, parent, false);
    // Only when attachToParent is true is the root added to the parent; the binding and its root
    // are returned either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFormBinding bind(@NonNull View view) {
    // Holds the id of the current lookup, so the error path names the view that was missing.
    int id;
    // The checks run in declaration order, and the first missing id ends the block; later ids are
    // never looked up in that case.
    missingId: {
      id = R.id.form_container;
      // The Group must have this id in the layout; because it is cast like any view, a non-Group
      // view with this id throws ClassCastException.
      Group formContainer = (Group) ViewBindings.findChildViewById(view, R.id.form_container);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.input_container;
      TextInputLayout inputContainer = (TextInputLayout) ViewBindings.findChildViewById(view, R.id.input_container);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.linkHelpImageView;
      ImageView linkHelpImageView = (ImageView) ViewBindings.findChildViewById(view, R.id.linkHelpImageView);
      if (linkHelpImageView == null) {
        break missingId;
      }

      id = R.id.setting_switch;
      // A view with this id that is not a SwitchCompat throws ClassCastException on this line.
      SwitchCompat settingSwitch = (SwitchCompat) ViewBindings.findChildViewById(view, R.id.setting_switch);
      if (settingSwitch == null) {
        break missingId;
      }

      id = R.id.setting_switch_textView;
      TextView settingSwitchTextView = (TextView) ViewBindings.findChildViewById(view, R.id.setting_switch_textView);
      if (settingSwitchTextView == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = (Button) ViewBindings.findChildViewById(view, R.id.submit_button);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.submit_error;
      TextView submitError = (TextView) ViewBindings.findChildViewById(view, R.id.submit_error);
      if (submitError == null) {
        break missingId;
      }

      id = R.id.submit_progress;
      ProgressBar submitProgress = (ProgressBar) ViewBindings.findChildViewById(view, R.id.submit_progress);
      if (submitProgress == null) {
        break missingId;
      }

      id = R.id.text_clear_button;
      ImageView textClearButton = (ImageView) ViewBindings.findChildViewById(view, R.id.text_clear_button);
      if (textClearButton == null) {
        break missingId;
      }

      id = R.id.text_entry_hint;
      TextView textEntryHint = (TextView) ViewBindings.findChildViewById(view, R.id.text_entry_hint);
      if (textEntryHint == null) {
        break missingId;
      }

      id = R.id.text_help;
      ImageView textHelp = (ImageView) ViewBindings.findChildViewById(view, R.id.text_help);
      if (textHelp == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the root must also be a ConstraintLayout
      // or this cast throws.
      return new SettingsFormBinding((ConstraintLayout) view, formContainer, inputContainer,
          linkHelpImageView, settingSwitch, settingSwitchTextView, submitButton, submitError,
          submitProgress, textClearButton, textEntryHint, textHelp);
    }
    // Shared failure path; the message uses the resource name of the recorded id rather than its
    // number.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
