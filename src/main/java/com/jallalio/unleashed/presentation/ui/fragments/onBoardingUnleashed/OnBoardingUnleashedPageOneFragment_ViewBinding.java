/*
 * Looks up the page-one layout's two buttons and gives each a debouncing listener that calls the
 * fragment's matching handler; unbind removes these listeners and may be called only once.
 */
package com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallalio.unleashed.R;

/**
 * Connects the two buttons to the fragment's click handlers when the fragment builds it in
 * onCreateView.
 */
public class OnBoardingUnleashedPageOneFragment_ViewBinding implements Unbinder {
  private OnBoardingUnleashedPageOneFragment target;

  private View addUnleashedView;

  private View testWithoutUnleashedView;

  public OnBoardingUnleashedPageOneFragment_ViewBinding(
      final OnBoardingUnleashedPageOneFragment target, View source) {
    this.target = target;

    View view;
    // Throws with the given description when the inflated layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.add_unleashed, "method 'addUnleashedClicked'");
    this.addUnleashedView = view;
    // Repeat taps that arrive before the previous click is handled are ignored by
    // DebouncingOnClickListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addUnleashedClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.test_without_unleashed, "method 'testWithoutUnleashedClicked'");
    this.testWithoutUnleashedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.testWithoutUnleashedClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated unbind throws. Nulling target alone would not stop clicks, because the listeners
    // hold the constructor's target parameter, so each listener is cleared too.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    this.addUnleashedView.setOnClickListener(null);
    this.addUnleashedView = null;
    this.testWithoutUnleashedView.setOnClickListener(null);
    this.testWithoutUnleashedView = null;
  }
}
