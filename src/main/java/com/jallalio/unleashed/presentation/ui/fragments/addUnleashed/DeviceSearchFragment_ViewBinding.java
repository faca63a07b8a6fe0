/*
 * Wires a device search fragment to its inflated layout. The constructor looks up every bound view
 * by ID and stores it in the matching fragment field. Four of those views also get debounced click
 * listeners that call the cancel, done, not-showing and start-searching handlers, and they are
 * kept here for unbind. unbind nulls every fragment field and removes those listeners, after which
 * the binding cannot be used again.
 */
package com.jallalio.unleashed.presentation.ui.fragments.addUnleashed;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallalio.unleashed.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceSearchFragment_ViewBinding implements Unbinder {
  private DeviceSearchFragment target;

  private View viewCancel;

  private View viewDoneSearching;

  private View viewStartSearching;

  private View viewNotShowing;

  public DeviceSearchFragment_ViewBinding(final DeviceSearchFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup and type cast happens in one step. A missing ID or a view of the wrong type
    // throws, and the message names the field.
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'headerTitle'", TextView.class);
    target.searching_indicator = Utils.findRequiredViewAsType(source, R.id.searching_indicator, "field 'searching_indicator'", ProgressBar.class);
    target.deviceListView = Utils.findRequiredViewAsType(source, R.id.deviceListView, "field 'deviceListView'", ListView.class);
    // Views with handlers are looked up as plain Views first, then cast for the fragment field,
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.cancelTextView, "field 'cancelTextview' and method 'onCancelClicked'");
    target.cancelTextview = Utils.castView(view, R.id.cancelTextView, "field 'cancelTextview'", TextView.class);
    viewCancel = view;
    // DebouncingOnClickListener ignores further clicks until the main thread moves past the
    // current one, so a double tap on Done opens the main screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked(v);
      }
    });
    target.tapToPairTextView = Utils.findRequiredViewAsType(source, R.id.tapToPairTextView, "field 'tapToPairTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.doneSearchingButton, "field 'doneSearchingButton' and method 'onDoneSearchingClicked'");
    target.doneSearchingButton = Utils.castView(view, R.id.doneSearchingButton, "field 'doneSearchingButton'", Button.class);
    viewDoneSearching = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneSearchingClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.notShowingText, "field 'notShowingText' and method 'onNotShowingClicked'");
    // The fragment declares notShowingText and searchButton as View, so they are assigned without
    // a cast.
    target.notShowingText = view;
    viewNotShowing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNotShowingClicked(v);
      }
    });
    target.scanLocationExplanation = Utils.findRequiredViewAsType(source, R.id.scanLocationExplaination, "field 'scanLocationExplanation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startSearchingButton, "field 'searchButton' and method 'onStartSearchingClicked'");
    target.searchButton = view;
    viewStartSearching = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartSearchingClicked(v);
      }
    });
    target.searchingText = Utils.findRequiredViewAsType(source, R.id.searchingText, "field 'searchingText'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceSearchFragment target = this.target;
    // target is the only mark of a live binding, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling all ten fields drops the fragment's references to views of the destroyed layout.
    target.headerTitle = null;
    target.searching_indicator = null;
    target.deviceListView = null;
    target.cancelTextview = null;
    target.tapToPairTextView = null;
    target.doneSearchingButton = null;
    target.notShowingText = null;
    target.scanLocationExplanation = null;
    target.searchButton = null;
    target.searchingText = null;

    // Listeners come off the four clickable views so those views no longer call back into the
    // fragment.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewDoneSearching.setOnClickListener(null);
    viewDoneSearching = null;
    viewNotShowing.setOnClickListener(null);
    viewNotShowing = null;
    viewStartSearching.setOnClickListener(null);
    viewStartSearching = null;
  }
}
