/*
 * Holds typed references to the eight views of one card layout, so callers reach them as fields
 * instead of looking each one up. inflate builds the view tree from a fixed layout resource and
 * hands the new root to bind. bind looks up every required child by ID in a fixed order and either
 * returns a filled binding or throws, naming the first view it could not find. All fields are
 * final, so a binding never changes after bind creates it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardItemBinding implements ViewBinding {
    /**
     * The root itself stays private and is exposed only through getRoot; bind obtains it by
     * casting the view it was given, not by an ID lookup.
     */
    private final ConstraintLayout rootLayout;

    public final ImageView iconLeft;

    public final TextView titleText;

    public final ImageView iconRight;

    public final ImageView iconBadge;

    public final TextView subtitleText;

    public final TextView captionText;

    public final Guideline guideline;

    public final TextView footerText;

    /**
     * Private, so instances come only from bind, which passes no argument until its lookup has
     * returned non-null.
     */
    private CardItemBinding(ConstraintLayout rootLayout, ImageView iconLeft, TextView titleText,
            ImageView iconRight, ImageView iconBadge, TextView subtitleText, TextView captionText,
            Guideline guideline, TextView footerText) {
        this.rootLayout = rootLayout;
        this.iconLeft = iconLeft;
        this.titleText = titleText;
        this.iconRight = iconRight;
        this.iconBadge = iconBadge;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.guideline = guideline;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when a parent is given, so the parent only supplies layout
        // parameters for the root; attaching is a separate step below.
        View root = inflater.inflate(2131492939, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the new root whether or not it was attached.
        return bind(root);
    }

    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        missingId: {
            id = 2131296310;
            ImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
            if (iconLeft == null) {
                break missingId;
            }

            id = 2131296311;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131296389;
            ImageView iconRight = ViewBindings.findChildViewById(rootView, id);
            if (iconRight == null) {
                break missingId;
            }

            id = 2131296477;
            ImageView iconBadge = ViewBindings.findChildViewById(rootView, id);
            if (iconBadge == null) {
                break missingId;
            }

            id = 2131296491;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131296680;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = 2131296720;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = 2131296739;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; a root of another class fails with
            // ClassCastException, and only after all eight lookups have succeeded.
            return new CardItemBinding((ConstraintLayout) rootView, iconLeft, titleText, iconRight,
                    iconBadge, subtitleText, captionText, guideline, footerText);
        }
        // getResourceName turns the numeric ID into its resource name so the exception message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
