/*
 * Gives typed access to a card layout holding two arrow views, five setting containers, four
 * spacers and two separators. Only bind is offered, so the caller must already have the inflated
 * hierarchy. bind takes the root card itself as arrowsContainer, then looks up thirteen children,
 * and either builds the holder or throws naming the first id it did not find.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView;
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingsArrowView;

@SuppressWarnings("unused")
public final class TimelapseArrowCardBinding implements ViewBinding {
  /**
   * The same CardView as arrowsContainer.
   */
  @NonNull
  private final CardView rootView;

  /**
   * The root card itself, which bind casts rather than looks up.
   */
  @NonNull
  public final CardView arrowsContainer;

  @NonNull
  public final TimelapseSettingsArrowView arrow;

  @NonNull
  public final TimelapseSettingContainerView darker;

  @NonNull
  public final TimelapseSettingContainerView bottom;

  @NonNull
  public final View spacerTwo;

  @NonNull
  public final View spacerThree;

  @NonNull
  public final View spacerFour;

  @NonNull
  public final View spacerFive;

  @NonNull
  public final TimelapseSettingContainerView startValue;

  @NonNull
  public final TimelapseSettingContainerView tagsValue;

  @NonNull
  public final TimelapseSettingContainerView top;

  @NonNull
  public final TimelapseSettingsArrowView arrowBottom;

  @NonNull
  public final View separatorTop;

  @NonNull
  public final View separatorBottom;

  private TimelapseArrowCardBinding(@NonNull CardView rootView,
      @NonNull CardView arrowsContainer, @NonNull TimelapseSettingsArrowView arrow,
      @NonNull TimelapseSettingContainerView darker,
      @NonNull TimelapseSettingContainerView bottom, @NonNull View spacerTwo,
      @NonNull View spacerThree, @NonNull View spacerFour, @NonNull View spacerFive,
      @NonNull TimelapseSettingContainerView startValue,
      @NonNull TimelapseSettingContainerView tagsValue,
      @NonNull TimelapseSettingContainerView top,
      @NonNull TimelapseSettingsArrowView arrowBottom, @NonNull View separatorTop,
      @NonNull View separatorBottom) {
    this.rootView = rootView;
    this.arrowsContainer = arrowsContainer;
    this.arrow = arrow;
    this.darker = darker;
    this.bottom = bottom;
    this.spacerTwo = spacerTwo;
    this.spacerThree = spacerThree;
    this.spacerFour = spacerFour;
    this.spacerFive = spacerFive;
    this.startValue = startValue;
    this.tagsValue = tagsValue;
    this.top = top;
    this.arrowBottom = arrowBottom;
    this.separatorTop = separatorTop;
    this.separatorBottom = separatorBottom;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelapseArrowCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The root is cast before any lookup because findChildViewById never matches rootView
      // itself. A root that is not a CardView fails here with ClassCastException, ahead of any
      // missing-id error.
      CardView arrowsContainer = (CardView) rootView;
      TimelapseSettingsArrowView arrow = ViewBindings.findChildViewById(rootView, R.id.arrow);
      if (arrow == null) {
        id = R.id.arrow;
        break missingId;
      }
      TimelapseSettingContainerView darker = ViewBindings.findChildViewById(rootView, R.id.darker);
      if (darker == null) {
        id = R.id.darker;
        break missingId;
      }
      // The fields bottom and top come from the ids bottomSetting and topSetting.
      TimelapseSettingContainerView bottom =
          ViewBindings.findChildViewById(rootView, R.id.bottomSetting);
      if (bottom == null) {
        id = R.id.bottomSetting;
        break missingId;
      }
      // Only spacerTwo to spacerFive are looked up; any other views in the card stay unbound.
      View spacerTwo = ViewBindings.findChildViewById(rootView, R.id.spacerTwo);
      if (spacerTwo == null) {
        id = R.id.spacerTwo;
        break missingId;
      }
      View spacerThree = ViewBindings.findChildViewById(rootView, R.id.spacerThree);
      if (spacerThree == null) {
        id = R.id.spacerThree;
        break missingId;
      }
      View spacerFour = ViewBindings.findChildViewById(rootView, R.id.spacerFour);
      if (spacerFour == null) {
        id = R.id.spacerFour;
        break missingId;
      }
      View spacerFive = ViewBindings.findChildViewById(rootView, R.id.spacerFive);
      if (spacerFive == null) {
        id = R.id.spacerFive;
        break missingId;
      }
      TimelapseSettingContainerView startValue =
          ViewBindings.findChildViewById(rootView, R.id.startValue);
      if (startValue == null) {
        id = R.id.startValue;
        break missingId;
      }
      TimelapseSettingContainerView tagsValue =
          ViewBindings.findChildViewById(rootView, R.id.tagsValue);
      if (tagsValue == null) {
        id = R.id.tagsValue;
        break missingId;
      }
      TimelapseSettingContainerView top = ViewBindings.findChildViewById(rootView, R.id.topSetting);
      if (top == null) {
        id = R.id.topSetting;
        break missingId;
      }
      // Both arrow fields must be TimelapseSettingsArrowView. A view of another class under these
      // ids throws ClassCastException at assignment instead of reaching the missing-id path.
      TimelapseSettingsArrowView arrowBottom =
          ViewBindings.findChildViewById(rootView, R.id.arrowBottom);
      if (arrowBottom == null) {
        id = R.id.arrowBottom;
        break missingId;
      }
      View separatorTop = ViewBindings.findChildViewById(rootView, R.id.separatorTop);
      if (separatorTop == null) {
        id = R.id.separatorTop;
        break missingId;
      }
      View separatorBottom = ViewBindings.findChildViewById(rootView, R.id.separatorBottom);
      if (separatorBottom == null) {
        id = R.id.separatorBottom;
        break missingId;
      }
      // arrowsContainer fills both the rootView and arrowsContainer parameters, so getRoot() and
      // that field are one view.
      return new TimelapseArrowCardBinding(arrowsContainer, arrowsContainer, arrow, darker,
          bottom, spacerTwo, spacerThree, spacerFour, spacerFive, startValue, tagsValue, top,
          arrowBottom, separatorTop, separatorBottom);
    }
    // For example, if darker and separatorBottom are both absent, darker is named, since it is
    // checked second, right after arrow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
