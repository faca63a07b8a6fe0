/*
 * Drives the NumberPicker wheels inflated from pickerview_layout, filling each one with a string
 * array and reporting a settled choice after a countdown. Every wheel is keyed 1 to 4 across
 * parallel maps that hold its widget, ResourceKey, values, last scroll state and pending timer.
 * Scroll and value-change listeners feed scheduleValueCommit, which cancels the wheel's pending
 * commit and, once the wheel is idle, starts a CountdownTimer whose finish calls the
 * OnPickerValueChangeListener. setpickerType decides how many wheels show and which numbers
 * setPickerUserValues accepts.
 */
package com.jallalio.unleashed.presentation.ui.customViews;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallalio.unleashed.R;
import com.shawnlin.numberpicker.NumberPicker;

import app.camera.settings.CameraSettingsProvider;

import app.crashlytics.CrashlyticsManager;

import timer.CountdownTimer;

import app.settings2.ResourceKey;

import app.logging.Logger;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Locale;

public class PickerView extends ConstraintLayout {

    //region "members"

    private View pickerLayout;
    /**
     * Keyed 1 to 4 by picker number; every other map here uses the same keys.
     */
    private final ArrayMap<Integer, NumberPicker> pickers = new ArrayMap<>();
    private final ArrayMap<Integer, ResourceKey> containerTypes = new ArrayMap<>();
    /**
     * Values shown on each wheel; a wheel's value is used as an index into its array.
     */
    private final ArrayMap<Integer, String[]> userValues = new ArrayMap<>();
    /**
     * Holds the last scroll state each wheel reported, not an index; 0 means idle, and setUpViews
     * seeds every key with 0.
     */
    private final ArrayMap<Integer, Integer> currentIndexes = new ArrayMap<>();
    private TextView headerText;
    private final int scrollDurationMs = getResources().getInteger(R.integer.scroll_animation_duration);
    private OnPickerValueChangeListener valueChangeListener;

    //endregion

    //region "timers"

    private final ArrayMap<Integer, CountdownTimer> pendingTimers = new ArrayMap<>();

    //endregion

    //region "logging"

    private CrashlyticsManager logger;

    //endregion

    //region "types"

    public enum PickerType {
        single, dual, triple
    }

    /**
     * Starts as single in setUpViews and bounds the picker numbers checkPickerNumber accepts.
     */
    private PickerType pickerType;

    //endregion

    //region "nested interfaces"

    public interface OnPickerValueChangeListener {
        /**
         * Called when a commit countdown finishes, with the picker number, its ResourceKey, the
         * chosen string and its index in the values array.
         */
        void onPickerValueChanged(int pickerNumber, ResourceKey containerType, String userValue, int valueIndex);
    }

    //endregion

    //region "lifecycle"

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the field initializers, so the listener fields and maps already exist when
        // setUpViews wires them.
        setUpViews(context);
    }

    //endregion

    //region "set up"

    private void setUpViews(Context context) {
        Logger.debug("init");

        // inflate layout
        pickerLayout = inflate(context, R.layout.pickerview_layout, this);

        // get references to views
        pickers.put(1, pickerLayout.findViewById(R.id.picker1));
        pickers.put(2, pickerLayout.findViewById(R.id.picker2));
        pickers.put(3, pickerLayout.findViewById(R.id.picker3));
        pickers.put(4, pickerLayout.findViewById(R.id.picker4));
        headerText = pickerLayout.findViewById(R.id.timelapse_picker_header);

        // set up listeners
        for (NumberPicker picker : pickers.values() ) {
            // Placeholder range of 0 to 1 until setPickerUserValues sets one that matches the
            // values array.
            picker.setMinValue(0);
            picker.setMaxValue(1);
        }
        // Seeds every scroll state as idle, so the idle check in setPickerUserValues can unbox the
        // value on the first call.
        currentIndexes.put(1, 0);
        currentIndexes.put(2, 0);
        currentIndexes.put(3, 0);
        currentIndexes.put(4, 0);
        pickers.get(1).setOnScrollListener(scrollListener1);
        pickers.get(2).setOnScrollListener(scrollListener2);
        pickers.get(3).setOnScrollListener(scrollListener3);
        pickers.get(4).setOnScrollListener(scrollListener4);
        pickers.get(1).setOnValueChangedListener(valueChangeListener1);
        pickers.get(2).setOnValueChangedListener(valueChangeListener2);
        pickers.get(3).setOnValueChangedListener(valueChangeListener3);
        pickers.get(4).setOnValueChangedListener(valueChangeListener4);

        // set type
        pickerType = PickerType.single;
    }

    //endregion

    //region "scrolling"

    private final NumberPicker.OnScrollListener scrollListener1 = new NumberPicker.OnScrollListener() {
        @Override
        public void onScrollStateChange(NumberPicker picker, int scrollState) {
            // remember the scroll state
            currentIndexes.put(1, scrollState);
            // A non-zero state cancels this wheel's pending commit, and a return to 0 queues a new
            // one for the value the wheel rests on.
            scheduleValueCommit(1, picker, scrollState);
        }
    };
    private final NumberPicker.OnScrollListener scrollListener2 = new NumberPicker.OnScrollListener() {
        @Override
        public void onScrollStateChange(NumberPicker picker, int scrollState) {
            // remember the scroll state
            currentIndexes.put(2, scrollState);
            scheduleValueCommit(2, picker, scrollState);
        }
    };
    private final NumberPicker.OnScrollListener scrollListener3 = new NumberPicker.OnScrollListener() {
        @Override
        public void onScrollStateChange(NumberPicker picker, int scrollState) {
            // remember the scroll state
            currentIndexes.put(3, scrollState);
            scheduleValueCommit(3, picker, scrollState);
        }
    };
    private final NumberPicker.OnScrollListener scrollListener4 = new NumberPicker.OnScrollListener() {
        @Override
        public void onScrollStateChange(NumberPicker picker, int scrollState) {
            // remember the scroll state
            currentIndexes.put(4, scrollState);
            scheduleValueCommit(4, picker, scrollState);
        }
    };

    //endregion

    //region "value changes"

    private final NumberPicker.OnValueChangeListener valueChangeListener1 = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldScrollState, int newScrollState) {
            // Both int arguments are ignored. scheduleValueCommit reads the wheel's value itself
            // and gets the last recorded scroll state, so a change mid-scroll only cancels, and a
            // change while idle restarts the countdown.
            scheduleValueCommit(1, numberPicker, currentIndexes.get(1));
        }
    };
    private final NumberPicker.OnValueChangeListener valueChangeListener2 = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldScrollState, int newScrollState) {
            scheduleValueCommit(2, numberPicker, currentIndexes.get(2));
        }
    };
    private final NumberPicker.OnValueChangeListener valueChangeListener3 = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldScrollState, int newScrollState) {
            scheduleValueCommit(3, numberPicker, currentIndexes.get(3));
        }
    };
    private final NumberPicker.OnValueChangeListener valueChangeListener4 = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldScrollState, int newScrollState) {
            scheduleValueCommit(4, numberPicker, currentIndexes.get(4));
        }
    };

    /**
     * Debounces commits per picker, so only the last resting value reaches the listener. Example:
     * with values {"A","B","C"}, a wheel value of 3 fails the length check (3 <= 3) and returns
     * after logging, before touching any timer. A value of 1 while idle captures "B" and starts
     * the countdown.
     */
    private void scheduleValueCommit(final int pickerNumber, final NumberPicker picker, final int scrollState) {
        final int newIndex = picker.getValue();
        if (userValues.get(pickerNumber) == null){
            if (logger != null)
                logger.log("PickerView: " + String.format(Locale.US, "pickerNumber %d UUID %s scrollState %d availableUserValues == null", pickerNumber, containerTypes.get(pickerNumber), scrollState));
            return;
        }
        if (userValues.get(pickerNumber).length <= newIndex) {
            if (logger != null)
                logger.log("PickerView: " + String.format(Locale.US, "pickerNumber %d UUID %s scrollState %d availableUserValues.length %d newValueIndex %d", pickerNumber, containerTypes.get(pickerNumber), scrollState, userValues.get(pickerNumber).length, newIndex));
            return;
        }
        Logger.debug("pickerNumber %d scrollState %d newIndex %d newUserValue %s", pickerNumber, scrollState, picker.getValue(), userValues.get(pickerNumber)[newIndex]);

        // cancel that one if it is still running
        if (pendingTimers.containsKey(pickerNumber)) {
            pendingTimers.get(pickerNumber).cancel();
            pendingTimers.remove(pickerNumber);
        }

        // only queue a new value change if the picker has completely stopped scrolling (idle state)
        if (scrollState == 0) {

            // capture the values to commit
            final String userValue = userValues.get(pickerNumber)[newIndex];
            final ResourceKey resourceKey = containerTypes.get(pickerNumber);

            pendingTimers.put(pickerNumber, new CountdownTimer(500, 100, new CountdownTimer.CountdownCallback() {
                @Override
                public void onTick() {}

                @Override
                public void onFinish() {
                    // With no listener the value is dropped; either way the entry is then removed,
                    // which lets setPickerUserValues treat the picker as free again.
                    if (valueChangeListener != null)
                        valueChangeListener.onPickerValueChanged(pickerNumber, resourceKey, userValue, newIndex);
                    // clear timer
                    pendingTimers.remove(pickerNumber);
                }
            }));
            pendingTimers.get(pickerNumber).start();
        }
    }

    //endregion

    //region "helpers"

    private void setPickerEnabled(NumberPicker picker, Boolean enabled) {

        // set the interaction
        picker.setEnabled(enabled);

        // enabled is a Boolean and is unboxed here; enabled wheels draw selected text in the
        // accent colour, disabled ones in light grey.
        if (enabled)
            picker.setSelectedTextColor(getResources().getColor(R.color.colorAccent));
        else
            picker.setSelectedTextColor(getResources().getColor(R.color.greyLight));
    }

    /**
     * Always applies the medium font first. "icon" then switches to the icon font and icon text
     * size, any other non-null type sets the settings text size, and null keeps the medium font
     * with sizes unchanged.
     */
    private void applyPickerStyle(NumberPicker picker, String transitionType) {

        // set font style
        picker.setTypeface(CameraSettingsProvider.Companion.getTstarMediumFont(getContext()));
        picker.setSelectedTypeface(CameraSettingsProvider.Companion.getTstarMediumFont(getContext()));

        if (transitionType != null && transitionType.equals("icon")) {
            picker.setTypeface(CameraSettingsProvider.Companion.getUnleashedFont(getContext()));
            picker.setSelectedTypeface(CameraSettingsProvider.Companion.getUnleashedFont(getContext()));

            picker.setSelectedTextSize(R.dimen.timelapse_ic_sel_text_size);
            picker.setTextSize(R.dimen.timelapse_ic_sel_text_size);
        } else if (transitionType != null) {
            picker.setSelectedTextSize(R.dimen.timelapse_stset_sel_text_size);
            picker.setTextSize(R.dimen.timelapse_stset_sel_text_size);
        }
    }

    /**
     * Example: number 3 while dual fails the upper bound and throws InvalidParameterException;
     * number 1 passes for every type.
     */
    private void checkPickerNumber(int pickerNumber) {
        switch (pickerType) {
            case single: if (pickerNumber != 1) throw new InvalidParameterException(String.format("PickerView type %s, pickerNumber of out bounds (%d)", pickerType,  pickerNumber)); break;
            case dual: if (pickerNumber < 1 || pickerNumber > 2) throw new InvalidParameterException(String.format("PickerView type %s, pickerNumber of out bounds (%d)", pickerType, pickerNumber)); break;
            case triple: if (pickerNumber < 1 || pickerNumber > 3) throw new InvalidParameterException(String.format("PickerView type %s, pickerNumber of out bounds (%d)", pickerType, pickerNumber)); break;
            default: throw new InvalidParameterException(String.format("Unknown PickerView type %s, pickerNumber of out bounds (%d)", pickerType, pickerNumber));
        }
    }

    //endregion

    //region "public interface"

    public void setPickerUserValues(int pickerNumber, ResourceKey containerType, String[] userValues, String currentValue, String transitionType, boolean enabled, boolean wrapSelector, boolean force) {

        // only change if forced or the picker is idle with no pending commit
        boolean willChange;

        // The scroll-state lookup unboxes its Integer before checkPickerNumber runs, so
        // pickerNumber must already be 1 to 4 here. A forced call skips the idle check and then
        // cancels any pending commit, discarding a choice the listener has not yet received.
        if (force == true || (currentIndexes.get(pickerNumber) == 0 && pendingTimers.get(pickerNumber) == null))
            willChange = true;
        else willChange = false;

        Logger.debug("setPickerUserValues, pickerNumber %d ContainerType %s current %s willChange %b userValues %s", pickerNumber, containerType, currentValue, willChange, Arrays.toString(userValues));

        // A refused call stores nothing, so its values are lost rather than deferred.
        if (!willChange) return;

        // cancel that one if it is still running
        if (pendingTimers.containsKey(pickerNumber)) {
            pendingTimers.get(pickerNumber).cancel();
            pendingTimers.remove(pickerNumber);
        }

        // check for errors
        checkPickerNumber(pickerNumber);

        // setup picker(s)
        containerTypes.put(pickerNumber, containerType);
        // The caller's array is kept as given; scheduleValueCommit later indexes into it with the
        // wheel's value.
        this.userValues.put(pickerNumber, userValues);
        final NumberPicker picker = pickers.get(pickerNumber);
        picker.setEnabled(true);
        boolean pickerInteractionToSet;
        if (userValues != null && userValues.length > 0) {
            // The old array is cleared before the range changes and the new one is set only after,
            // so array and range are never paired with differing sizes. Example: 3 values give a
            // range of 0 to 2.
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(userValues.length - 1);
            picker.setWrapSelectorWheel(wrapSelector);
            applyPickerStyle(picker, transitionType);
            picker.setDisplayedValues(userValues);

            // find the current value
            for (int i = 0; i < userValues.length; i++)
                if (userValues[i].equals(currentValue)) {
                    // The first exact match wins; if none matches, or currentValue is null,
                    // setValue is not called and the wheel keeps its earlier value.
                    picker.setValue(i);
                    break;
                }
            pickerInteractionToSet = enabled;
        } else {
            // A null or empty array leaves the previous displayed values and range on a disabled
            // wheel; scheduleValueCommit then logs and drops events, since the stored array is
            // null or has length 0.
            pickerInteractionToSet = false;
        }

        setPickerEnabled(picker, pickerInteractionToSet);
    }

    public void setOnPickerValueChangeListener(OnPickerValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setPickersHeaderText(String newText) {
        headerText.setText(newText);
    }

    /**
     * Hides all four wheels, then shows the first one, two or three; values, scroll states and
     * pending timers of hidden wheels are left as they were.
     */
    public void setpickerType(PickerType type) {
        for (NumberPicker picker : pickers.values() ) {
            picker.setVisibility(GONE);
        }
        pickerType = type;
        switch (type) {
            case single:
                pickers.get(1).setVisibility(VISIBLE);
                break;
            case dual:
                pickers.get(1).setVisibility(VISIBLE);
                pickers.get(2).setVisibility(VISIBLE);
                break;
            case triple:
                pickers.get(1).setVisibility(VISIBLE);
                pickers.get(2).setVisibility(VISIBLE);
                pickers.get(3).setVisibility(VISIBLE);
                break;
            default:
                throw new ArrayIndexOutOfBoundsException("Unknown PickerType");
        }
    }

    //endregion
}
