/*
 * Holds typed references to nine views that live under a ConstraintLayout root, so callers can
 * reach them without doing their own lookups. The static bind method looks each view up by a fixed
 * id, in ascending id order, and passes all nine to the private constructor. If any lookup returns
 * null, bind stops at that view and throws through the shared helper, so a binding is never built
 * with a view missing. getRoot returns the same root that bind received.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final View overlay;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final View separator;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final ImageView arrowIcon;

    @NonNull
    public final ComposeView composeView;

    /**
     * The constructor is private, so bind is its only caller; it stores the arguments without
     * checks because bind has already rejected every null.
     */
    private ComposeBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
            @NonNull View overlay, @NonNull ImageView imageView,
            @NonNull RelativeLayout relativeLayout, @NonNull View separator,
            @NonNull FrameLayout frameLayout, @NonNull TextView labelText,
            @NonNull ImageView arrowIcon, @NonNull ComposeView composeView) {
        this.rootView = rootView;
        this.button = button;
        this.overlay = overlay;
        this.imageView = imageView;
        this.relativeLayout = relativeLayout;
        this.separator = separator;
        this.frameLayout = frameLayout;
        this.labelText = labelText;
        this.arrowIcon = arrowIcon;
        this.composeView = composeView;
    }

    /**
     * Returns the root typed as ConstraintLayout, which is the same object bind cast, so callers
     * can add it to a parent without casting.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ComposeBinding bind(@NonNull View rootView) {
        // One variable is reassigned before each lookup so that the throw after a failed lookup
        // reports the id of that lookup and not an earlier one.
        int id;
        id = 2131296372;
        // findChildViewById is generic, so its result is cast implicitly to Button; if a view with
        // this id exists but has another class, the assignment throws ClassCastException instead
        // of the missing-view exception.
        Button button = ViewBindings.findChildViewById(rootView, id);
        if (button == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296373;
        View overlay = ViewBindings.findChildViewById(rootView, id);
        if (overlay == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296389;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296438;
        RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
        if (relativeLayout == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296659;
        View separator = ViewBindings.findChildViewById(rootView, id);
        if (separator == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296660;
        FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
        if (frameLayout == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296661;
        TextView labelText = ViewBindings.findChildViewById(rootView, id);
        if (labelText == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296734;
        ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
        if (arrowIcon == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131297282;
        ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
        if (composeView == null) {
            throw NullPointerException(rootView, id);
        }

        // The root cast needs the bound view itself to be a ConstraintLayout; any other root type
        // fails here with ClassCastException, and only after all nine lookups have passed.
        return new ComposeBinding((ConstraintLayout) rootView, button, overlay, imageView, relativeLayout, separator, frameLayout, labelText, arrowIcon, composeView);
    }

    /**
     * Builds the exception but does not throw it; each caller puts throw in front. Java keeps
     * method and type names apart, so the method can share the exception's name while new
     * NullPointerException inside still means the class.
     */
    @NonNull
    private static NullPointerException NullPointerException(@NonNull View rootView, int id) {
        // getResourceName turns the int id into its package:type/entry name, so the message names
        // the view instead of showing a bare number.
        String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
