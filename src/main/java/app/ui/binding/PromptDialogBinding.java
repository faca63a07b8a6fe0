/*
 * Gives typed access to the twenty views of a dialog-style layout with a ConstraintLayout root:
 * buttons, texts, icons, a divider, a frame and three constraint Groups. inflate creates the root
 * from a fixed layout resource, attaches it if asked, and passes it to bind. bind resolves every
 * child by ID in a fixed order, stops at the first missing one and throws with its resource name,
 * and otherwise casts the root for rootLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PromptDialogBinding implements ViewBinding {
    /**
     * Private root, reachable only through getRoot.
     */
    private final ConstraintLayout rootLayout;

    public final Button primaryButton;

    public final TextView messageText;

    /**
     * A ConstraintLayout Group, held like any other view; setting its visibility applies to the
     * views it references.
     */
    public final Group groupOne;

    public final ImageView iconStart;

    public final ImageView iconEnd;

    public final TextView titleText;

    public final Button secondaryButton;

    public final TextView detailText;

    public final Group groupTwo;

    /**
     * Held as a plain View, so callers have no widget-specific methods on it without a cast.
     */
    public final View dividerView;

    public final FrameLayout contentFrame;

    public final TextView labelText;

    public final Button cancelButton;

    public final TextView hintText;

    public final TextView captionText;

    public final ImageView statusIcon;

    public final TextView summaryText;

    public final Button confirmButton;

    public final Group groupThree;

    public final TextView noteText;

    /**
     * Private; bind calls it only after all twenty lookups have returned non-null.
     */
    private PromptDialogBinding(ConstraintLayout rootLayout, Button primaryButton,
            TextView messageText, Group groupOne, ImageView iconStart, ImageView iconEnd,
            TextView titleText, Button secondaryButton, TextView detailText, Group groupTwo,
            View dividerView, FrameLayout contentFrame, TextView labelText, Button cancelButton,
            TextView hintText, TextView captionText, ImageView statusIcon, TextView summaryText,
            Button confirmButton, Group groupThree, TextView noteText) {
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.messageText = messageText;
        this.groupOne = groupOne;
        this.iconStart = iconStart;
        this.iconEnd = iconEnd;
        this.titleText = titleText;
        this.secondaryButton = secondaryButton;
        this.detailText = detailText;
        this.groupTwo = groupTwo;
        this.dividerView = dividerView;
        this.contentFrame = contentFrame;
        this.labelText = labelText;
        this.cancelButton = cancelButton;
        this.hintText = hintText;
        this.captionText = captionText;
        this.statusIcon = statusIcon;
        this.summaryText = summaryText;
        this.confirmButton = confirmButton;
        this.groupThree = groupThree;
        this.noteText = noteText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static PromptDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false, so a supplied parent only provides layout parameters;
        // attaching is a separate step.
        View root = inflater.inflate(2131492940, parent, false);
        if (attachToParent) {
            // parent must be non-null here, because addView is called on it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PromptDialogBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        missingId: {
            id = 2131296307;
            // Lookups here run in ascending ID order, and that order decides which view is
            // reported when several are absent.
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = 2131296308;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = 2131296309;
            Group groupOne = ViewBindings.findChildViewById(rootView, id);
            if (groupOne == null) {
                break missingId;
            }

            // This ID number also appears in CardItemBinding's lookups, and some later ones appear
            // in DrawerMainBinding's; an ID number is not tied to one layout, and each lookup
            // searches only under the root passed in.
            id = 2131296389;
            ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
            if (iconStart == null) {
                break missingId;
            }

            id = 2131296477;
            ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
            if (iconEnd == null) {
                break missingId;
            }

            id = 2131296491;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131296656;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = 2131296657;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = 2131296658;
            Group groupTwo = ViewBindings.findChildViewById(rootView, id);
            if (groupTwo == null) {
                break missingId;
            }

            id = 2131296659;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = 2131296660;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = 2131296661;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = 2131296681;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = 2131296738;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = 2131297128;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = 2131297290;
            ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
            if (statusIcon == null) {
                break missingId;
            }

            id = 2131297292;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = 2131297302;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = 2131297303;
            Group groupThree = ViewBindings.findChildViewById(rootView, id);
            if (groupThree == null) {
                break missingId;
            }

            id = 2131297304;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root and runs only after every lookup has
            // succeeded, so a root of another class fails with ClassCastException rather than with
            // the missing-view message.
            return new PromptDialogBinding((ConstraintLayout) rootView, primaryButton, messageText,
                    groupOne, iconStart, iconEnd, titleText, secondaryButton, detailText, groupTwo,
                    dividerView, contentFrame, labelText, cancelButton, hintText, captionText,
                    statusIcon, summaryText, confirmButton, groupThree, noteText);
        }
        // Reached only through a break; getResourceName turns the numeric ID into its resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
