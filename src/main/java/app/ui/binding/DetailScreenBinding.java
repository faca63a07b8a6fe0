/*
 * Binds a screen's root view to twenty-four typed public fields, one of which is a nested binding
 * built by ProjectRowPairBinding. Unlike most bindings here it has no inflate method, so the
 * caller inflates the layout and passes the resulting root to bind. bind looks up each child ID in
 * a fixed order, wraps the included panel in its own binding, and fills bottomLayout from the root
 * itself rather than from a lookup. When a view is missing, the sequence stops and the method
 * throws with that view's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailScreenBinding implements ViewBinding {
    /**
     * Private root returned by getRoot; bind makes it the same object as bottomLayout.
     */
    private final ConstraintLayout rootLayout;

    public final TextView titleText;

    public final TextView subtitleText;

    public final ConstraintLayout contentLayout;

    public final TextView labelOne;

    public final TextView labelTwo;

    public final TextView labelThree;

    public final TextView labelFour;

    public final TextView labelFive;

    public final TextView labelSix;

    public final TextView labelSeven;

    public final TextView labelEight;

    public final TextView labelNine;

    public final TextView labelTen;

    /**
     * A nested binding rather than a raw view, so callers reach the included panel's own children
     * through its fields.
     */
    public final ProjectRowPairBinding includedPanel;

    public final RecyclerView itemList;

    /**
     * Refers to the root view, not to a descendant, so anything done through it also affects what
     * getRoot returns.
     */
    public final ConstraintLayout bottomLayout;

    public final TextView statusText;

    public final TextView valueText;

    public final EditText inputField;

    public final TextView hintText;

    public final TextView actionText;

    public final TextView footerText;

    public final FrameLayout overlayFrame;

    public final ConstraintLayout extraLayout;

    /**
     * Private; only bind calls it, after every lookup has returned non-null.
     */
    private DetailScreenBinding(ConstraintLayout rootLayout, TextView titleText,
            TextView subtitleText, ConstraintLayout contentLayout, TextView labelOne,
            TextView labelTwo, TextView labelThree, TextView labelFour, TextView labelFive,
            TextView labelSix, TextView labelSeven, TextView labelEight, TextView labelNine,
            TextView labelTen, ProjectRowPairBinding includedPanel, RecyclerView itemList,
            ConstraintLayout bottomLayout, TextView statusText, TextView valueText,
            EditText inputField, TextView hintText, TextView actionText, TextView footerText,
            FrameLayout overlayFrame, ConstraintLayout extraLayout) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.labelEight = labelEight;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
        this.includedPanel = includedPanel;
        this.itemList = itemList;
        this.bottomLayout = bottomLayout;
        this.statusText = statusText;
        this.valueText = valueText;
        this.inputField = inputField;
        this.hintText = hintText;
        this.actionText = actionText;
        this.footerText = footerText;
        this.overlayFrame = overlayFrame;
        this.extraLayout = extraLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static DetailScreenBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        missingId: {
            id = 2131296345;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131296390;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131296410;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131296422;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = 2131296524;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = 2131296578;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = 2131296579;
            TextView labelFour = ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }

            id = 2131296580;
            TextView labelFive = ViewBindings.findChildViewById(rootView, id);
            if (labelFive == null) {
                break missingId;
            }

            id = 2131296582;
            TextView labelSix = ViewBindings.findChildViewById(rootView, id);
            if (labelSix == null) {
                break missingId;
            }

            id = 2131296585;
            TextView labelSeven = ViewBindings.findChildViewById(rootView, id);
            if (labelSeven == null) {
                break missingId;
            }

            id = 2131296857;
            TextView labelEight = ViewBindings.findChildViewById(rootView, id);
            if (labelEight == null) {
                break missingId;
            }

            id = 2131296878;
            TextView labelNine = ViewBindings.findChildViewById(rootView, id);
            if (labelNine == null) {
                break missingId;
            }

            id = 2131296879;
            TextView labelTen = ViewBindings.findChildViewById(rootView, id);
            if (labelTen == null) {
                break missingId;
            }

            id = 2131297032;
            // Looked up as a plain View because only its ID is needed here; its typed children are
            // resolved by the nested binding.
            View includedPanel = ViewBindings.findChildViewById(rootView, id);
            if (includedPanel == null) {
                break missingId;
            }
            // Runs only after the null check, so the nested bind never receives null; this method
            // catches nothing, so any exception from the nested bind propagates unchanged instead
            // of producing the message below.
            ProjectRowPairBinding binding_includedPanel = ProjectRowPairBinding.bind(includedPanel);

            id = 2131297034;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            // ViewBindings.findChildViewById searches only the root's descendants, so a field that
            // names the root itself is filled by a cast; a root that is not a ConstraintLayout
            // throws ClassCastException here, before the remaining lookups run.
            ConstraintLayout bottomLayout = (ConstraintLayout) rootView;

            id = 2131297039;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = 2131297096;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = 2131297100;
            EditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = 2131297102;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = 2131297144;
            TextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            id = 2131297175;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = 2131297206;
            FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = 2131297271;
            ConstraintLayout extraLayout = ViewBindings.findChildViewById(rootView, id);
            if (extraLayout == null) {
                break missingId;
            }

            // The root is cast a second time for rootLayout, so rootLayout and bottomLayout end up
            // as the same object.
            return new DetailScreenBinding((ConstraintLayout) rootView, titleText, subtitleText,
                    contentLayout, labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix,
                    labelSeven, labelEight, labelNine, labelTen, binding_includedPanel, itemList,
                    bottomLayout, statusText, valueText, inputField, hintText, actionText,
                    footerText, overlayFrame, extraLayout);
        }
        // Reached only through a break; a successful run returns from inside the labeled block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
