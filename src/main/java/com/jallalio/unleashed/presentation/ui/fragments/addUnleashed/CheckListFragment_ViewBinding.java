/*
 * Wires a checklist fragment to its inflated layout. The constructor finds the cancel link, the
 * start button and the support link by ID, and stores the cancel link in the fragment. It attaches
 * debounced click listeners to all three views, each calling the matching fragment handler. The
 * three views are kept so unbind can remove those listeners and null the fragment's field; after
 * that, the binding cannot be used again.
 */
package com.jallalio.unleashed.presentation.ui.fragments.addUnleashed;

import android.view.View;
import android.widget.TextView;

import com.jallalio.unleashed.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CheckListFragment_ViewBinding implements Unbinder {
  private CheckListFragment target;

  private View viewCancel;

  private View viewStartSearching;

  private View viewSupport;

  public CheckListFragment_ViewBinding(final CheckListFragment target, View source) {
    this.target = target;

    View view;
    // If the ID is missing from the layout this throws, and the message names both the field and
    // the handler.
    view = Utils.findRequiredView(source, R.id.cancelTextView, "field 'cancelTextView' and method 'onCancelClicked'");
    target.cancelTextView = Utils.castView(view, R.id.cancelTextView, "field 'cancelTextView'", TextView.class);
    viewCancel = view;
    // DebouncingOnClickListener ignores further clicks until the main thread moves past the
    // current one, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked(v);
      }
    });
    // The start button and the support link have no fragment field; only their listeners are
    // bound.
    view = Utils.findRequiredView(source, R.id.startSearchingButton, "method 'startSearchingClicked'");
    viewStartSearching = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startSearchingClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.supportTextview, "method 'onSupportTexviewClicked'");
    viewSupport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSupportTexviewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    CheckListFragment target = this.target;
    // target is the only mark of a live binding, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelTextView = null;

    // Listeners are removed so the views no longer hold references back into the fragment.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewStartSearching.setOnClickListener(null);
    viewStartSearching = null;
    viewSupport.setOnClickListener(null);
    viewSupport = null;
  }
}
