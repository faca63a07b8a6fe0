/*
 * Exposes typed references to the item_detail layout: text fields, three guidelines, an icon and
 * an action button. inflate creates the tree and passes it to bind, which resolves each id in a
 * fixed order and stops at the first absent one with a NullPointerException naming it.
 * detailLayout is not searched for but is the root itself, while contentLayout is a child found by
 * id, so the two layout fields point at different views. There are no nested bindings, and every
 * field is final once constructed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

public final class GuidedDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child found under R.id.content_layout, distinct from the root held in detailLayout.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Same object as rootView and as the value getRoot returns.
   */
  @NonNull
  public final ConstraintLayout detailLayout;

  /**
   * Guidelines are required like any other view here; a layout without one makes bind throw.
   */
  @NonNull
  public final Guideline leadGuideline;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView subValueText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView statusText;

  private GuidedDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView titleText,
      @NonNull ConstraintLayout detailLayout, @NonNull Guideline leadGuideline,
      @NonNull TextView valueText, @NonNull TextView subValueText, @NonNull TextView captionText,
      @NonNull TextView noteText, @NonNull TextView footerText, @NonNull TextView hintText,
      @NonNull Guideline startGuideline, @NonNull Guideline endGuideline,
      @NonNull ImageView iconImage, @NonNull Button actionButton, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.detailLayout = detailLayout;
    this.leadGuideline = leadGuideline;
    this.valueText = valueText;
    this.subValueText = subValueText;
    this.captionText = captionText;
    this.noteText = noteText;
    this.footerText = footerText;
    this.hintText = hintText;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.iconImage = iconImage;
    this.actionButton = actionButton;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidedDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; the view is attached by hand below, so bind always
    // receives the new root.
    View root = inflater.inflate(R.layout.item_detail, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidedDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // After a break, id holds the id that failed. For example, if value_text is absent, id stays
    // R.id.value_text and the message names it.
    missingId: {
      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The ids for the title, hint and action button carry a detail_ prefix that their field
      // names lack; both sides must match the layout for the lookup to succeed.
      id = R.id.detail_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A cast rather than a lookup. It throws ClassCastException if the root is not a
      // ConstraintLayout, and does so after the first two lookups have passed.
      ConstraintLayout detailLayout = (ConstraintLayout) rootView;

      id = R.id.lead_guideline;
      Guideline leadGuideline = ViewBindings.findChildViewById(rootView, id);
      if (leadGuideline == null) {
        break missingId;
      }

      id = R.id.value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.sub_value_text;
      TextView subValueText = ViewBindings.findChildViewById(rootView, id);
      if (subValueText == null) {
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

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.detail_hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.detail_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Both rootView and detailLayout receive the root view, so they refer to one object.
      return new GuidedDetailBinding((ConstraintLayout) rootView, contentLayout, titleText,
          detailLayout, leadGuideline, valueText, subValueText, captionText, noteText, footerText,
          hintText, startGuideline, endGuideline, iconImage, actionButton, statusText);
    }
    // Reached only via a break; getResourceName turns the failing numeric id into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
