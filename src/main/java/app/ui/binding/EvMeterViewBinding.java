/*
 * Gives typed access to the parts of an EV meter display: a label, a divider, a container, the
 * meter view, unit and value texts, and a spacer. Its root is the caller's ViewGroup, not a view
 * of its own. inflate adds the layout's views straight into parent and binds parent itself. bind
 * checks seven ids in a fixed order and throws for the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.EvMeterView;

@SuppressWarnings("unused")
public final class EvMeterViewBinding implements ViewBinding {
  /**
   * Typed as a plain View rather than a layout class, because inflate passes in whatever ViewGroup
   * the caller supplied.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EvMeterView evMeter;

  @NonNull
  public final TextView label;

  @NonNull
  public final View separator;

  @NonNull
  public final View footer;

  @NonNull
  public final TextView unitText;

  @NonNull
  public final TextView valueText;

  private EvMeterViewBinding(@NonNull View rootView, @NonNull ConstraintLayout container,
      @NonNull EvMeterView evMeter, @NonNull TextView label, @NonNull View separator,
      @NonNull View footer, @NonNull TextView unitText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.container = container;
    this.evMeter = evMeter;
    this.label = label;
    this.separator = separator;
    this.footer = footer;
    this.unitText = unitText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EvMeterViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not checked at run time, so a null parent is rejected here, with a message
    // naming it, before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the new views to parent. Because the
    // views end up as parent's children, bind searches parent and ignores the returned view.
    inflater.inflate(R.layout.ev_meter_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static EvMeterViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      TextView label = ViewBindings.findChildViewById(rootView, R.id.labelFirst);
      if (label == null) {
        id = R.id.labelFirst;
        break missingId;
      }
      View separator = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (separator == null) {
        id = R.id.divider;
        break missingId;
      }
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, R.id.containerEv);
      if (container == null) {
        id = R.id.containerEv;
        break missingId;
      }
      EvMeterView evMeter = ViewBindings.findChildViewById(rootView, R.id.evMeter);
      if (evMeter == null) {
        id = R.id.evMeter;
        break missingId;
      }
      TextView unitText = ViewBindings.findChildViewById(rootView, R.id.unitText);
      if (unitText == null) {
        id = R.id.unitText;
        break missingId;
      }
      TextView valueText = ViewBindings.findChildViewById(rootView, R.id.valueText);
      if (valueText == null) {
        id = R.id.valueText;
        break missingId;
      }
      View footer = ViewBindings.findChildViewById(rootView, R.id.spacer);
      if (footer == null) {
        id = R.id.spacer;
        break missingId;
      }
      // No cast is made, so any ViewGroup holding these ids works as the root. Several fields come
      // from ids with other names: label from labelFirst, separator from divider, container from
      // containerEv and footer from spacer.
      return new EvMeterViewBinding(rootView, container, evMeter, label, separator, footer,
          unitText, valueText);
    }
    // If divider and spacer are both absent, the divider lookup runs earlier, so the message names
    // divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
