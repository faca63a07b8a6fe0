/*
 * Builds a segmented selector. addTab appends an equally weighted text tab with its integer value,
 * and a click on a tab selects it and reports its position and value to an OnChangeListener.
 * Colors, border size and font come from styled attributes or resource defaults in initView. The
 * setters only store values, which show on tabs added later, on the next setSelected, or, for the
 * paints, after invalidate(). A SwitchSurface layered above the tabs paints the corners outside a
 * rounded rectangle plus the border, leaving the inside transparent so the tabs show through.
 */
package com.jallalio.unleashed.presentation.ui.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.jallalio.unleashed.R;

import app.camera.settings.DensityUtils;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class MultiWaySwitch extends FrameLayout {
    private int backgroundColor;
    private int borderColor;
    private int textColor;
    private int selectedTextColor;
    private int selectedBackgroundColor;
    private int disabledColor;

    /**
     * tabs and tabValues run in parallel by index. dividers holds one entry per gap between tabs,
     * so it is one shorter once tabs exist.
     */
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private final ArrayList<Integer> tabValues = new ArrayList<>();
    private final ArrayList<View> dividers = new ArrayList<>();
    private SwitchSurface surface;
    private Typeface font;
    private float textSizePx;
    private float borderWidthPx;
    private float cornerRadius;

    private Context context;

    private int selectedIndex = 0;
    private LinearLayoutCompat tabContainer;
    private boolean enabledState = true;

    /**
     * Paints used by SwitchSurface.onDraw, refilled from the current color and width fields by
     * updatePaints.
     */
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiWaySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    /**
     * Only a real change selects and notifies, so tapping the already selected tab does nothing.
     * The listener receives the position and the value stored for it by addTab.
     */
    private void selectAndNotify(int selectedIndex) {

        if (this.selectedIndex != selectedIndex) {

            try {
                setSelected(selectedIndex);
            } catch (IndexOutOfBoundsException e) {
                Logger.error("Shouldn't be here. Message: %s", e.getLocalizedMessage());
            }

            if (changeListener != null) changeListener.onSelected(selectedIndex, tabValues.get(selectedIndex));
        }

    }

    public static interface OnChangeListener {
        public void onSelected(int position, int value);
        public void onDisabledClick();
    }

    private OnChangeListener changeListener;

    private void initView(Context context, AttributeSet attrs) {

        this.context = context;

        // The inflated layout must contain tabContainer, which receives tabs and dividers in
        // order.
        FrameLayout view = (FrameLayout) inflate(context, 2131493049, this);

        tabContainer = view.findViewById(R.id.tabContainer);

        // Base sizes used when no attributes are given. With attributes they are replaced by the
        // attribute values, or by defaults of 8, 1 and 4 dp.
        textSizePx = DensityUtils.dpToPx(context, 8);
        borderWidthPx = DensityUtils.dpToPx(context,2);
        cornerRadius = DensityUtils.dpToPx(context,8);

        if (attrs != null) {
            // Each attribute is read by its index in the styleable array.
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiWaySwitch);

            setFont(typedArray.getString(5));

            setTextSizePx(typedArray.getDimensionPixelSize(9, (int) DensityUtils.dpToPx(context, 8)));
            setBorderWidthPx(typedArray.getDimensionPixelSize(2, (int) DensityUtils.dpToPx(context, 1)));
            setCornerRadius(typedArray.getDimensionPixelSize(3, (int) DensityUtils.dpToPx(context, 4)));

            setBackgroundColor(typedArray.getColor(0, getContext().getResources().getColor(2131034162)));
            setBorderColor(typedArray.getColor(1, getContext().getResources().getColor(2131034270)));
            setTextColor(typedArray.getColor(8, getContext().getResources().getColor(2131034270)));
            setSelectedBackgroundColor(typedArray.getColor(6, getContext().getResources().getColor(2131034270)));
            setSelectedTextColor(typedArray.getColor(7, getContext().getResources().getColor(2131034162)));
            setDisabledColor(typedArray.getColor(4,getContext().getResources().getColor(2131034164)));

            // Recycle the TypedArray for future use
            typedArray.recycle();
        }
        else {
            Logger.error("AttributeSet == null");
            // Without attributes setFont never runs, so the default typeface is assigned here.
            font = Typeface.DEFAULT;

            setBackgroundColor(getContext().getResources().getColor(2131034162));
            setBorderColor(getContext().getResources().getColor(2131034270));
            setTextColor(getContext().getResources().getColor(2131034270));
            setSelectedBackgroundColor(getContext().getResources().getColor(2131034270));
            setSelectedTextColor(getContext().getResources().getColor(2131034162));
            setDisabledColor(getContext().getResources().getColor(2131034164));

        }

        // Must come after the colors and border width are set, because updatePaints copies them
        // into the paints.
        updatePaints();


        surface = new SwitchSurface(context);
        surface.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // A software layer gives the view its own bitmap, so the CLEAR paint erases only this
        // view's pixels and the rounded interior becomes transparent over the tabs.
        surface.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Added after the inflated content, so it draws above the tabs.
        view.addView(surface);

    }

    private void updatePaints() {
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidthPx);
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public float getBorderWidthPx() {
        return borderWidthPx;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public int getDisabledColor() {
        return this.disabledColor;
    }

    public Typeface getFont() {
        return font;
    }

    public int getSelectedBackgroundColor() {
        return this.selectedBackgroundColor;
    }

    public int getSelectedTextColor() {
        return this.selectedTextColor;
    }

    public int getSize() {
        return tabs.size();
    }

    public int getTextColor() {
        return this.textColor;
    }

    public float getTextSizePx() {
        return this.textSizePx;
    }

    /**
     * Copies the current fields into the paints before requesting a redraw, so colors and border
     * width set through the setters reach the surface paints.
     */
    @Override
    public void invalidate() {
        updatePaints();
        super.invalidate();
    }

    /**
     * Reports the switch's own flag set by setEnabled. That flag picks tab and border colors and
     * decides whether a click selects a tab or reports onDisabledClick.
     */
    @Override
    public boolean isEnabled() {
        return enabledState;
    }

    public void addTab(String text, int value) {

        // The value is stored first so it sits at the same index the new tab will have in tabs.
        tabValues.add(value);

        TextView newTab = new TextView(context);

        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        // Top and bottom margins equal to the border width keep tab backgrounds inside the border
        // stroke.
        layoutParams.setMargins(0,(int)borderWidthPx,0,(int)borderWidthPx);

        newTab.setLayoutParams(layoutParams);
        newTab.setTypeface(font);

        newTab.setText(text);
        newTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        newTab.setTextColor(textColor);
        newTab.setGravity(Gravity.CENTER);

        newTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enabledState) {
                    // The index is looked up at click time rather than captured when the tab is
                    // created.
                    selectAndNotify(tabs.indexOf(newTab));
                }
                else {
                    if (changeListener != null) changeListener.onDisabledClick();
                }
            }
        });

        // A divider as wide as the border goes before every tab except the first, so three tabs
        // give tab, divider, tab, divider, tab.
        if (tabs.size() > 0) {
            View divider = new View(context);
            LinearLayoutCompat.LayoutParams dividerParams = new LinearLayoutCompat.LayoutParams((int)borderWidthPx, ViewGroup.LayoutParams.MATCH_PARENT);

            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(borderColor);

            tabContainer.addView(divider);

            dividers.add(divider);
        }

        tabContainer.addView(newTab);

        tabs.add(newTab);

        // The first tab added becomes selected so the switch shows a selection as soon as it has
        // tabs. This path does not notify the listener.
        if (tabs.size() == 1) {
            setSelected(0);
        }

        invalidate();
    }

    /**
     * Empties the container and all three lists. selectedIndex keeps its previous value.
     */
    public void clearTabs() {

        tabContainer.removeAllViews();
        tabs.clear();
        dividers.clear();
        tabValues.clear();

    }

    /**
     * Drops any background drawable and stores the color for the surface paint and the unselected
     * tab backgrounds. Nothing is repainted until invalidate or setSelected.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.setBackground(null);
        this.backgroundColor = backgroundColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidthPx(float borderWidthPx) {
        this.borderWidthPx = borderWidthPx;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }

    /**
     * Acts only on a real change. The selected tab is repainted through setSelected, dividers
     * switch between the border and disabled colors, and the surface redraws to pick up the border
     * color chosen in onDraw.
     */
    @Override
    public void setEnabled(boolean enabled) {

        if (this.enabledState != enabled) {

            this.enabledState = enabled;

            // selectedIndex can point past the end, for example after clearTabs, and setSelected
            // would throw for it.
            if (selectedIndex < tabs.size()) setSelected(selectedIndex);

            for (View dv : dividers) {
                dv.setBackgroundColor(enabledState ? borderColor : disabledColor);
            }

            surface.invalidate();

        }
    }

    /**
     * A null path keeps the current font. If loading fails, an existing font is kept, and only a
     * missing one falls back to the default typeface.
     */
    public void setFont(String path) {
        if (path == null) return;
        try {
            font = Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            e.printStackTrace();
            if (font == null) font = Typeface.DEFAULT;
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Recolors every tab. The selected one gets the selected background, or the disabled color
     * when disabled, plus the selected text color. The others get the normal background with
     * normal or disabled text. The listener is not called.
     */
    public void setSelected(int position) {

        // A position equal to or above the tab count throws, so it must be called only after
        // enough tabs are added.
        if (position >= tabs.size()) throw new IndexOutOfBoundsException(String.format(Locale.US, "MultiWaySwitch setSelected index %d, size %d",position,tabs.size()));

        selectedIndex = position;

        for(int i = 0;i<tabs.size();i++) {
            if (i == position) {
                tabs.get(i).setBackgroundColor(enabledState ? selectedBackgroundColor : disabledColor);
                tabs.get(i).setTextColor(selectedTextColor);
            } else {
                tabs.get(i).setBackgroundColor(backgroundColor);
                tabs.get(i).setTextColor(enabledState ? textColor : disabledColor);
            }
        }
    }

    public void setSelectedBackgroundColor(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    /**
     * Selects the first tab whose stored value equals value, without notifying the listener. A
     * value that was never added throws.
     */
    public void setSelectedValue(int value) {
        int position = tabValues.indexOf(value);
        if (position < 0) throw new IndexOutOfBoundsException(String.format(Locale.US, "MultiWaySwitch setSelectedValue %d can't be found",value));
        setSelected(position);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSizePx(float textSizePx) {
        this.textSizePx = textSizePx;
    }

    /**
     * Frame overlay with no children, which is why onLayout is empty.
     */
    private class SwitchSurface extends ViewGroup {

        private final RectF bounds = new RectF();

        public SwitchSurface(Context context) {
            super(context);
            initSurface(context);
        }

        private void initSurface(Context context) {
            // A ViewGroup skips onDraw by default, and this turns drawing back on.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Order matters: fill everything with the background, erase the rounded interior, then
            // stroke the border. Only the corners outside the rounded rectangle keep the
            // background color.
            super.onDraw(canvas);

            // Draw background
            canvas.drawPaint(backgroundPaint);

            // Clear the inside of the rounded rectangle
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, clearPaint);

            // The border color is chosen on every draw, so toggling enabled needs only a redraw.
            borderPaint.setColor(enabledState ? borderColor : disabledColor);

            // Draw border
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Insets the rectangle by the border width on each side. For example, a 200 by 60 view
            // with a 2 px border gets bounds from (2,2) to (198,58).
            bounds.set(0.0f + borderWidthPx, 0.0f + borderWidthPx, (float)w - borderWidthPx, (float)h - borderWidthPx);

            super.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
