/*
 * Extends RecyclerView with one reused smooth scroller whose speed is set in milliseconds per
 * inch, a multiplier on fling velocity and an optional callback that draws during onDraw.
 */
package com.jallalio.unleashed.presentation.ui.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.RecyclerView;

public class SmoothRecyclerView extends RecyclerView {
    private SmoothScroller smoothScroller;
    private float scrollMillisecondsPerInch = 40, flingFactor = 1;
    private final float scrollDecay = .4f;
    private OnDrawCallback onDrawCallback;

    //region "nested classes"

    public interface OnDrawCallback {
        void drawOverlay(Canvas canvas);
    }

    //endregion

    public SmoothRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSmoothScroller(context);
    }

    private void initSmoothScroller(Context context) {
        smoothScroller = new androidx.recyclerview.widget.LinearSmoothScroller(context) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at the default 40 and 480 dpi this is about 0.083, so a
                // 1,200 px scroll takes about 100 ms.
                return scrollMillisecondsPerInch / displayMetrics.densityDpi;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // 0 is LinearSmoothScroller's SNAP_TO_ANY, so a fully visible target is not moved
                // and other targets are aligned by their nearest edge.
                return 0;
            }
        };
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Velocities are scaled, then truncated toward zero; a factor of 0.5 turns 3,001 px/s into
        // 1,500.
        return super.fling((int) (velocityX * flingFactor), (int) (velocityY * flingFactor));
    }

    public float getFlingFactor() {
        return flingFactor;
    }

    public float getScrollMillisecondsPerInch() {
        return scrollMillisecondsPerInch;
    }

    @Override
    public void onDraw(Canvas c) {
        // The callback runs after RecyclerView's own onDraw but before child views are drawn, so
        // what it paints lies beneath the items.
        super.onDraw(c);
        if (onDrawCallback != null)
            onDrawCallback.drawOverlay(c);
    }

    @Override
    public void smoothScrollToPosition(final int position) {
        // With no layout manager, getLayoutManager returns null and the catch falls back to
        // RecyclerView's own smoothScrollToPosition.
        try {
            smoothScroller.setTargetPosition(position);
            getLayoutManager().startSmoothScroll(smoothScroller);
        }
        catch (NullPointerException npe) {
            super.smoothScrollToPosition(position);
        }
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    public void setOnDrawCallback(OnDrawCallback onDrawCallback) {
        this.onDrawCallback = onDrawCallback;
    }

    public void setScrollMillisecondsPerInch(float scrollMillisecondsPerInch) {
        this.scrollMillisecondsPerInch = scrollMillisecondsPerInch;
    }
}
