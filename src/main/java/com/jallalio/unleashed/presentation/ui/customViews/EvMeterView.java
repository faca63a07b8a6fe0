/*
 * Shows a meter with segments on both sides of zero. setValue lights every segment whose threshold
 * the value has reached on its own side. setBlinking starts or stops an endless fade of the whole
 * content. Segment views come from an inflated layout and are kept in a map keyed by threshold.
 * The content starts invisible until setVisible(true) is called.
 */
package com.jallalio.unleashed.presentation.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.jallalio.unleashed.R;

import java.util.HashMap;

import app.logging.Logger;

public class EvMeterView extends LinearLayout {

    float value = 0;
    boolean blinking = false;

    /**
     * Keys are signed thresholds: negative keys light as the value falls, positive ones as it
     * rises. The ±3.0001 keys sit just past ±3, so their segments light only for values beyond 3
     * in magnitude.
     */
    HashMap<Float, View> segmentViews = new HashMap<>();

    View content;

    Animation blinkAnimation = new AlphaAnimation(1, 0);

    public EvMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        Logger.debug("init");

        content = inflate(context, 2131492926, this);

        content.setVisibility(INVISIBLE);
        content.setClickable(false);

        segmentViews.clear();

        segmentViews.put(-3.0001f, content.findViewById(R.id.seg00));
        segmentViews.put(-3.0f, content.findViewById(R.id.seg01));
        segmentViews.put(-2.6f, content.findViewById(R.id.seg02));
        segmentViews.put(-2.3f, content.findViewById(R.id.seg03));
        segmentViews.put(-2.0f, content.findViewById(R.id.seg04));
        segmentViews.put(-1.6f, content.findViewById(R.id.seg05));
        segmentViews.put(-1.3f, content.findViewById(R.id.seg06));
        segmentViews.put(-1.0f, content.findViewById(R.id.seg07));
        segmentViews.put(-0.6f, content.findViewById(R.id.seg08));
        segmentViews.put(-0.3f, content.findViewById(R.id.seg09));
        segmentViews.put(3.0001f, content.findViewById(R.id.seg11));
        segmentViews.put(3.0f, content.findViewById(R.id.seg12));
        segmentViews.put(2.6f, content.findViewById(R.id.seg13));
        segmentViews.put(2.3f, content.findViewById(R.id.seg14));
        segmentViews.put(2.0f, content.findViewById(R.id.seg15));
        segmentViews.put(1.6f, content.findViewById(R.id.seg16));
        segmentViews.put(1.3f, content.findViewById(R.id.seg17));
        segmentViews.put(1.0f, content.findViewById(R.id.seg18));
        segmentViews.put(0.6f, content.findViewById(R.id.seg19));
        segmentViews.put(0.3f, content.findViewById(R.id.seg20));

        blinkAnimation.setDuration(400);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat indefinitely
        // Mirrors the animation's start and end into blinking, which setBlinking reads so it
        // neither restarts a running blink nor clears an idle one.
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                blinking = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blinking = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Applies the starting value of 0, which reaches no threshold on either side, so every
        // segment starts hidden.
        setValue(value);
    }

    private void setSegmentVisibility(View v,boolean state) {
        v.setVisibility(state ? VISIBLE : INVISIBLE);
    }

    public float getValue() {
        return value;
    }

    /**
     * Starts the animation only when not already blinking and clears it only when blinking, then
     * records the requested state.
     */
    public void setBlinking(boolean state) {
        if (state && !blinking) {
            content.startAnimation(blinkAnimation);
        }
        else if (!state && blinking) {
            content.clearAnimation();
        }
        blinking = state;
    }

    public void setValue(float v) {
        value = v;

        // A segment is shown once the value reaches its threshold on its side of zero
        for(HashMap.Entry<Float, View> entry : segmentViews.entrySet()) {
            Float val  = entry.getKey();
            View view = entry.getValue();
            // Example: v = -2.4 lights the -0.3, -0.6, -1.0, -1.3, -1.6, -2.0 and -2.3 segments,
            // but not -2.6 or below, and every positive segment stays off. Keys within 0.01 of
            // zero never light.
            if (val < -0.01f) {
                setSegmentVisibility(view,v <= val);
            }
            else if (val > 0.01f) {
                setSegmentVisibility(view,v >= val);
            }
            else {
                setSegmentVisibility(view,false);
            }
        }
    }

    public void setVisible(boolean visible) {
        content.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

}
