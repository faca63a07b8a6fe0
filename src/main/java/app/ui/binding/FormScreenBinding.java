/*
 * Binds typed references to the required views of a form-style layout whose root is a
 * ConstraintLayout: texts, an input layout, a scroll view, a divider, a constraint group, several
 * image views, a button and a progress bar. No nested bindings are involved; every reference comes
 * from one lookup under the root. The inflate method creates the tree and hands it to bind. Bind
 * checks the ids in a fixed order, and only when all of them are found does it cast the root and
 * construct the instance. A missing id makes bind throw NullPointerException with that id's
 * resource name. When a view is added to or removed from this binding, the field, the constructor
 * parameter and the lookup must all change together, because the constructor takes them by
 * position.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.jallalio.unleashed.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Only bind constructs instances, so every public field is non-null and refers to a view inside
 * the same tree as the root.
 */
public final class FormScreenBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextInputLayout inputLayout;

  public final TextView errorText;

  public final ImageView logoImage;

  public final ScrollView scrollView;

  public final TextView headingText;

  public final View divider;

  public final Group group;

  public final ImageView firstIcon;

  public final ImageView secondIcon;

  public final ImageView thirdIcon;

  public final ImageView fourthIcon;

  public final ImageView fifthIcon;

  public final Button actionButton;

  public final TextView detailText;

  public final ProgressBar progressBar;

  public final TextView footerText;

  public final ImageView sideIconOne;

  public final ImageView sideIconTwo;

  public final ImageView sideIconThree;

  public final TextView captionText;

  public final TextView noteText;

  /**
   * The arguments are positional; bind passes them in the same order as the fields, and swapping
   * two parameters of the same type (such as two ImageView icons) would compile but wire the wrong
   * views.
   */
  private FormScreenBinding(ConstraintLayout rootView, TextView titleText,
      TextView subtitleText, TextInputLayout inputLayout,
      TextView errorText, ImageView logoImage, ScrollView scrollView,
      TextView headingText, View divider, Group group,
      ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon,
      ImageView fourthIcon, ImageView fifthIcon, Button actionButton,
      TextView detailText, ProgressBar progressBar, TextView footerText,
      ImageView sideIconOne, ImageView sideIconTwo,
      ImageView sideIconThree, TextView captionText,
      TextView noteText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.inputLayout = inputLayout;
    this.errorText = errorText;
    this.logoImage = logoImage;
    this.scrollView = scrollView;
    this.headingText = headingText;
    this.divider = divider;
    this.group = group;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.fourthIcon = fourthIcon;
    this.fifthIcon = fifthIcon;
    this.actionButton = actionButton;
    this.detailText = detailText;
    this.progressBar = progressBar;
    this.footerText = footerText;
    this.sideIconOne = sideIconOne;
    this.sideIconTwo = sideIconTwo;
    this.sideIconThree = sideIconThree;
    this.captionText = captionText;
    this.noteText = noteText;
  }

  /**
   * Returns the root ConstraintLayout that bind received, and not any of the inner views.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FormScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is given parent only to build layout params; with attachToRoot false it returns
    // the freshly inflated root, which bind then works from.
    View root = inflater.inflate(2131492947, parent, false);
    // Manual attachment keeps the inflated root as bind's input; a null parent here causes
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FormScreenBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if both logo_image and note_text are missing, the message names logo_image, because
    // it is checked fifth and the first missing id ends the block before note_text is reached.
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.input_layout;
      // The generic lookup is cast to the declared local type on assignment, so a view with this
      // id that is not a TextInputLayout throws ClassCastException instead of reaching the null
      // check.
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.heading_text;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.divider;
      // Declared as View, this lookup accepts any widget with the divider id; only its absence
      // fails.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.group;
      // The Group is a ConstraintLayout helper but still has to exist as a view with this id,
      // otherwise binding stops here like any other view.
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.first_icon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.second_icon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.third_icon;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = R.id.fourth_icon;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = R.id.fifth_icon;
      ImageView fifthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fifthIcon == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      // Unlike the other lookups, which use ids with the same stem as their fields, this one reads
      // form_progress_bar.
      id = R.id.form_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.side_icon_one;
      ImageView sideIconOne = ViewBindings.findChildViewById(rootView, id);
      if (sideIconOne == null) {
        break missingId;
      }

      id = R.id.side_icon_two;
      ImageView sideIconTwo = ViewBindings.findChildViewById(rootView, id);
      if (sideIconTwo == null) {
        break missingId;
      }

      id = R.id.side_icon_three;
      ImageView sideIconThree = ViewBindings.findChildViewById(rootView, id);
      if (sideIconThree == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all 23 lookups succeed, so a wrong root
      // type shows up as ClassCastException here, while a missing view always wins as
      // NullPointerException.
      return new FormScreenBinding((ConstraintLayout) rootView, titleText, subtitleText, inputLayout,
          errorText, logoImage, scrollView, headingText, divider, group, firstIcon, secondIcon,
          thirdIcon, fourthIcon, fifthIcon, actionButton, detailText, progressBar, footerText,
          sideIconOne, sideIconTwo, sideIconThree, captionText, noteText);
    }
    // Reached only through a break, with id holding the failed lookup; getResourceName throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
