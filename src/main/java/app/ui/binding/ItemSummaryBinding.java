/*
 * Holds typed references to the views of an item summary: an avatar image, a name, a title, an
 * action button and eight more TextViews for date, time, price, distance, rating, count, type and
 * status. Only bind is offered, so the caller supplies a tree that already holds every required
 * ID. bind resolves twelve IDs in order and throws a NullPointerException naming the first one
 * missing. Otherwise it wraps the root, which must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

public final class ItemSummaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView typeText;

  @NonNull
  public final TextView statusText;

  private ItemSummaryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatarImage,
      @NonNull TextView nameText, @NonNull TextView titleText, @NonNull Button actionButton,
      @NonNull TextView dateText, @NonNull TextView timeText, @NonNull TextView priceText,
      @NonNull TextView distanceText, @NonNull TextView ratingText, @NonNull TextView countText,
      @NonNull TextView typeText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.nameText = nameText;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.dateText = dateText;
    this.timeText = timeText;
    this.priceText = priceText;
    this.distanceText = distanceText;
    this.ratingText = ratingText;
    this.countText = countText;
    this.typeText = typeText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSummaryBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // The labeled block lets any failed check skip the constructor. Control falls through to the
    // throw with id still set to the ID of the failing view.
    missingId: {
      id = R.id.avatarImage;
      // findChildViewById is generic, so a view with the right ID but an incompatible class fails
      // with ClassCastException at this assignment, not with the missing-view error.
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // A Button is required here. The same ID on a plain TextView would fail the cast rather than
      // the null check.
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.ratingText;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.typeText;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      // Status is looked up by summaryStatusText, unlike the other fields, whose IDs match their
      // names.
      id = R.id.summaryStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root cast runs only after all twelve lookups succeed, so a missing view is reported
      // before a wrong root type.
      return new ItemSummaryBinding((ConstraintLayout) rootView, avatarImage, nameText, titleText,
          actionButton, dateText, timeText, priceText, distanceText, ratingText, countText, typeText,
          statusText);
    }
    // For example, if ratingText and typeText are both absent, the message names only
    // id/ratingText, the earlier check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
