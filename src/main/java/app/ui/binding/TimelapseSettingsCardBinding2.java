/*
 * Gives typed access to a card layout with six setting containers, a frame, three spacers and a
 * separator. Only bind is offered. bind looks up eleven children in order and takes the root
 * CardView itself as card. It then either builds the holder or throws, naming the first id that is
 * missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView;

@SuppressWarnings("unused")
public final class TimelapseSettingsCardBinding2 implements ViewBinding {
  /**
   * The same CardView as card.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TimelapseSettingContainerView bottom;

  @NonNull
  public final TimelapseSettingContainerView buildingLayout;

  /**
   * The root card, obtained by a cast rather than an id lookup.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final TimelapseSettingContainerView exposure;

  @NonNull
  public final TimelapseSettingContainerView settingFourth;

  @NonNull
  public final View spacerOne;

  @NonNull
  public final View spacerThree;

  @NonNull
  public final View spacerFive;

  @NonNull
  public final TimelapseSettingContainerView settingFifth;

  @NonNull
  public final TimelapseSettingContainerView top;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final View separator;

  private TimelapseSettingsCardBinding2(@NonNull CardView rootView,
      @NonNull TimelapseSettingContainerView bottom,
      @NonNull TimelapseSettingContainerView buildingLayout, @NonNull CardView card,
      @NonNull TimelapseSettingContainerView exposure,
      @NonNull TimelapseSettingContainerView settingFourth, @NonNull View spacerOne,
      @NonNull View spacerThree, @NonNull View spacerFive,
      @NonNull TimelapseSettingContainerView settingFifth,
      @NonNull TimelapseSettingContainerView top, @NonNull FrameLayout frame,
      @NonNull View separator) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.buildingLayout = buildingLayout;
    this.card = card;
    this.exposure = exposure;
    this.settingFourth = settingFourth;
    this.spacerOne = spacerOne;
    this.spacerThree = spacerThree;
    this.spacerFive = spacerFive;
    this.settingFifth = settingFifth;
    this.top = top;
    this.frame = frame;
    this.separator = separator;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelapseSettingsCardBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      TimelapseSettingContainerView bottom = ViewBindings.findChildViewById(rootView, R.id.bottom);
      if (bottom == null) {
        id = R.id.bottom;
        break missingId;
      }
      TimelapseSettingContainerView buildingLayout =
          ViewBindings.findChildViewById(rootView, R.id.buildingLayout);
      if (buildingLayout == null) {
        id = R.id.buildingLayout;
        break missingId;
      }
      // findChildViewById never matches the root, so the card is cast instead of looked up. The
      // cast sits after two lookups, so if bottom or buildingLayout is absent, the missing id is
      // reported first. Once both are found, a root that is not a CardView throws
      // ClassCastException here.
      CardView card = (CardView) rootView;
      TimelapseSettingContainerView exposure =
          ViewBindings.findChildViewById(rootView, R.id.exposure);
      if (exposure == null) {
        id = R.id.exposure;
        break missingId;
      }
      TimelapseSettingContainerView settingFourth =
          ViewBindings.findChildViewById(rootView, R.id.settingFourth);
      if (settingFourth == null) {
        id = R.id.settingFourth;
        break missingId;
      }
      // Only spacerOne, spacerThree and spacerFive are bound; other spacers in the card stay
      // unbound.
      View spacerOne = ViewBindings.findChildViewById(rootView, R.id.spacerOne);
      if (spacerOne == null) {
        id = R.id.spacerOne;
        break missingId;
      }
      View spacerThree = ViewBindings.findChildViewById(rootView, R.id.spacerThree);
      if (spacerThree == null) {
        id = R.id.spacerThree;
        break missingId;
      }
      View spacerFive = ViewBindings.findChildViewById(rootView, R.id.spacerFive);
      if (spacerFive == null) {
        id = R.id.spacerFive;
        break missingId;
      }
      TimelapseSettingContainerView settingFifth =
          ViewBindings.findChildViewById(rootView, R.id.settingFifth);
      if (settingFifth == null) {
        id = R.id.settingFifth;
        break missingId;
      }
      TimelapseSettingContainerView top = ViewBindings.findChildViewById(rootView, R.id.top);
      if (top == null) {
        id = R.id.top;
        break missingId;
      }
      FrameLayout frame = ViewBindings.findChildViewById(rootView, R.id.frame);
      if (frame == null) {
        id = R.id.frame;
        break missingId;
      }
      View separator = ViewBindings.findChildViewById(rootView, R.id.separator);
      if (separator == null) {
        id = R.id.separator;
        break missingId;
      }
      // card fills both the rootView and card parameters, so getRoot() and card refer to one view.
      return new TimelapseSettingsCardBinding2(card, bottom, buildingLayout, card, exposure,
          settingFourth, spacerOne, spacerThree, spacerFive, settingFifth, top, frame, separator);
    }
    // For example, with exposure and frame both absent, exposure is named because it is checked
    // third, well before frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
