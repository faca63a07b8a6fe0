/*
 * Adds a loading footer's views into an existing parent and exposes them as typed fields. inflate
 * puts the layout's content straight into the given parent and then binds against that parent, so
 * the parent, not a newly created view, becomes the binding's root. bind resolves eleven children
 * by ID in a fixed order and throws with the resource name of the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FooterLoadingBinding implements ViewBinding {
    /**
     * Typed as a plain View because the root is whatever view was passed to bind, which after
     * inflate is the parent container.
     */
    private final View rootView;

    public final TextView titleText;

    public final TextView subtitleText;

    public final ConstraintLayout topLayout;

    public final ConstraintLayout bottomLayout;

    public final TextView captionOne;

    public final TextView captionTwo;

    public final ProgressBar progressBar;

    public final TextView counterText;

    public final ConstraintLayout contentLayout;

    public final ComposeView composeHost;

    public final TextView footerText;

    /**
     * Private; only bind creates instances.
     */
    private FooterLoadingBinding(View rootView, TextView titleText, TextView subtitleText,
            ConstraintLayout topLayout, ConstraintLayout bottomLayout, TextView captionOne,
            TextView captionTwo, ProgressBar progressBar, TextView counterText,
            ConstraintLayout contentLayout, ComposeView composeHost, TextView footerText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.captionOne = captionOne;
        this.captionTwo = captionTwo;
        this.progressBar = progressBar;
        this.counterText = counterText;
        this.contentLayout = contentLayout;
        this.composeHost = composeHost;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FooterLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here,
        // with a NullPointerException naming the argument, before inflation is attempted.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated content to parent, so this method has no
        // separate attach step and no attach flag.
        inflater.inflate(2131493071, parent);
        // Binding against parent means the lookups cover all of the parent's descendants, so a
        // view with the same ID that the parent already held before this call can be matched
        // instead of the newly inflated one.
        return bind(parent);
    }

    @NonNull
    public static FooterLoadingBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        missingId: {
            id = 2131296392;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131296581;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131296759;
            ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            id = 2131296819;
            ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = 2131296822;
            TextView captionOne = ViewBindings.findChildViewById(rootView, id);
            if (captionOne == null) {
                break missingId;
            }

            id = 2131296834;
            TextView captionTwo = ViewBindings.findChildViewById(rootView, id);
            if (captionTwo == null) {
                break missingId;
            }

            id = 2131296855;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = 2131297105;
            TextView counterText = ViewBindings.findChildViewById(rootView, id);
            if (counterText == null) {
                break missingId;
            }

            id = 2131297106;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131297216;
            ComposeView composeHost = ViewBindings.findChildViewById(rootView, id);
            if (composeHost == null) {
                break missingId;
            }

            id = 2131297273;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // No cast is applied to the root, so any view can serve as root; a root that is not a
            // ViewGroup has no children, though, and fails at the first lookup.
            return new FooterLoadingBinding(rootView, titleText, subtitleText, topLayout,
                    bottomLayout, captionOne, captionTwo, progressBar, counterText, contentLayout,
                    composeHost, footerText);
        }
        // Reached only through a break; the success path returns from inside the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
