/*
 * Binds a large ConstraintLayout screen holding a WebView, text and image views, ConstraintLayout
 * Group and Barrier helpers, a nested LinearLayout and a CircleProgressBar from an external
 * library. inflate builds a fixed layout resource, optionally adds it to a parent, and passes the
 * root to bind. bind looks up forty children one by one in ascending id order and stops at the
 * first one missing. Only after all are found does it construct the binding with every reference
 * plus the root, which getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReaderBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootBinding;

    /**
     * Each public field is final and set once by the private constructor; the fields are
     * references into the view tree, so the views themselves stay mutable.
     */
    @NonNull public final ImageView backgroundImage;
    @NonNull public final View dividerView;
    /**
     * Group, like the five other Group fields, is a ConstraintLayout helper: setting its
     * visibility applies that visibility to every view it references, overriding their own
     * settings.
     */
    @NonNull public final Group contentGroup;
    @NonNull public final WebView webView;
    @NonNull public final ImageView closeIcon;
    @NonNull public final TextView titleText;
    @NonNull public final ConstraintLayout headerLayout;
    @NonNull public final TextView subtitleText;
    @NonNull public final Group footerGroup;
    @NonNull public final TextView footerText;
    @NonNull public final View footerDivider;
    @NonNull public final Group progressGroup;
    @NonNull public final TextView progressText;
    @NonNull public final View progressDivider;
    @NonNull public final Group errorGroup;
    @NonNull public final TextView errorText;
    @NonNull public final ConstraintLayout bottomLayout;
    @NonNull public final ImageView shareIcon;
    @NonNull public final TextView shareText;
    @NonNull public final LinearLayout actionContainer;
    @NonNull public final ImageView actionImage;

    /**
     * The type is written out in full because its class is not imported; the layout must declare
     * this class, or a subclass, under the matching id, or the cast in bind fails.
     */
    @NonNull public final com.dinuscxj.progressbar.CircleProgressBar circleProgressBar;

    @NonNull public final TextView headerLabel;
    @NonNull public final TextView metaLabel;
    @NonNull public final TextView progressLabel;
    @NonNull public final TextView statusLabel;
    @NonNull public final ImageView shieldImage;
    @NonNull public final TextView descriptionText;
    @NonNull public final ImageView warningImage;
    /**
     * A Barrier draws nothing itself; it takes its position from the views it references, and
     * other views can be constrained to it, so changes to those views move it.
     */
    @NonNull public final Barrier headerBarrier;
    @NonNull public final View footerDividerTop;
    @NonNull public final Group secondaryContentGroup;
    @NonNull public final TextView secondaryText;
    @NonNull public final View secondaryDivider;
    @NonNull public final Group tertiaryContentGroup;
    @NonNull public final View footerSpacer;
    @NonNull public final TextView warningText;
    @NonNull public final Barrier footerBarrier;
    @NonNull public final TextView footerGuideText;
    @NonNull public final TextView footerDividerText;

    /**
     * The constructor has forty-one parameters, in the same order as the fields, and bind is its
     * only caller. Many neighbouring parameters share a type, so a swapped argument still
     * compiles; keep the field list, this list and the call in bind in step when adding or
     * removing a view.
     */
    private ReaderBinding(
            @NonNull ConstraintLayout rootBinding,
            @NonNull ImageView backgroundImage,
            @NonNull View dividerView,
            @NonNull Group contentGroup,
            @NonNull WebView webView,
            @NonNull ImageView closeIcon,
            @NonNull TextView titleText,
            @NonNull ConstraintLayout headerLayout,
            @NonNull TextView subtitleText,
            @NonNull Group footerGroup,
            @NonNull TextView footerText,
            @NonNull View footerDivider,
            @NonNull Group progressGroup,
            @NonNull TextView progressText,
            @NonNull View progressDivider,
            @NonNull Group errorGroup,
            @NonNull TextView errorText,
            @NonNull ConstraintLayout bottomLayout,
            @NonNull ImageView shareIcon,
            @NonNull TextView shareText,
            @NonNull LinearLayout actionContainer,
            @NonNull ImageView actionImage,
            @NonNull com.dinuscxj.progressbar.CircleProgressBar circleProgressBar,
            @NonNull TextView headerLabel,
            @NonNull TextView metaLabel,
            @NonNull TextView progressLabel,
            @NonNull TextView statusLabel,
            @NonNull ImageView shieldImage,
            @NonNull TextView descriptionText,
            @NonNull ImageView warningImage,
            @NonNull Barrier headerBarrier,
            @NonNull View footerDividerTop,
            @NonNull Group secondaryContentGroup,
            @NonNull TextView secondaryText,
            @NonNull View secondaryDivider,
            @NonNull Group tertiaryContentGroup,
            @NonNull View footerSpacer,
            @NonNull TextView warningText,
            @NonNull Barrier footerBarrier,
            @NonNull TextView footerGuideText,
            @NonNull TextView footerDividerText) {
        this.rootBinding = rootBinding;
        this.backgroundImage = backgroundImage;
        this.dividerView = dividerView;
        this.contentGroup = contentGroup;
        this.webView = webView;
        this.closeIcon = closeIcon;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.subtitleText = subtitleText;
        this.footerGroup = footerGroup;
        this.footerText = footerText;
        this.footerDivider = footerDivider;
        this.progressGroup = progressGroup;
        this.progressText = progressText;
        this.progressDivider = progressDivider;
        this.errorGroup = errorGroup;
        this.errorText = errorText;
        this.bottomLayout = bottomLayout;
        this.shareIcon = shareIcon;
        this.shareText = shareText;
        this.actionContainer = actionContainer;
        this.actionImage = actionImage;
        this.circleProgressBar = circleProgressBar;
        this.headerLabel = headerLabel;
        this.metaLabel = metaLabel;
        this.progressLabel = progressLabel;
        this.statusLabel = statusLabel;
        this.shieldImage = shieldImage;
        this.descriptionText = descriptionText;
        this.warningImage = warningImage;
        this.headerBarrier = headerBarrier;
        this.footerDividerTop = footerDividerTop;
        this.secondaryContentGroup = secondaryContentGroup;
        this.secondaryText = secondaryText;
        this.secondaryDivider = secondaryDivider;
        this.tertiaryContentGroup = tertiaryContentGroup;
        this.footerSpacer = footerSpacer;
        this.warningText = warningText;
        this.footerBarrier = footerBarrier;
        this.footerGuideText = footerGuideText;
        this.footerDividerText = footerDividerText;
    }

    /**
     * Returns the root typed as ConstraintLayout, the same object that was cast in bind.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootBinding;
    }

    /**
     * Inflating with attachToRoot false lets the parent supply layout parameters without
     * attaching; attaching then happens through addView, so attachToParent true with a null parent
     * throws there.
     */
    @NonNull
    public static ReaderBinding inflate(@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup parent,
                                        boolean attachToParent) {
        View root = inflater.inflate(2131492941, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderBinding bind(@NonNull View rootView) {
        // One variable is reassigned before every lookup so the exception reports the failing id.
        // Because lookups run in ascending id order, the lowest missing id wins: if both webView
        // and errorText are absent, the message names webView's id.
        int id;

        id = 2131296389;
        // A view of a different class under any of these ids makes its cast throw
        // ClassCastException, not the missing-view NullPointerException.
        ImageView backgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (backgroundImage == null) { throw NullPointerException(rootView, id); }

        id = 2131296453;
        // This lookup and five others (footerDivider, progressDivider, footerDividerTop,
        // secondaryDivider, footerSpacer) are typed as plain View, so they can fail only when the
        // view is missing, never on its type.
        View dividerView = ViewBindings.findChildViewById(rootView, id);
        if (dividerView == null) { throw NullPointerException(rootView, id); }

        id = 2131296454;
        Group contentGroup = (Group) ViewBindings.findChildViewById(rootView, id);
        if (contentGroup == null) { throw NullPointerException(rootView, id); }

        id = 2131296455;
        // bind creates no views: the WebView and every other child must already exist in the tree
        // it is given, which inflate provides by inflating the whole layout first.
        WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
        if (webView == null) { throw NullPointerException(rootView, id); }

        id = 2131296477;
        ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (closeIcon == null) { throw NullPointerException(rootView, id); }

        id = 2131296536;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) { throw NullPointerException(rootView, id); }

        id = 2131296662;
        // findChildViewById searches the whole subtree of each child of the root, not just the
        // direct children, so views nested inside headerLayout or bottomLayout could be found the
        // same way.
        ConstraintLayout headerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (headerLayout == null) { throw NullPointerException(rootView, id); }

        id = 2131296663;
        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (subtitleText == null) { throw NullPointerException(rootView, id); }

        id = 2131296664;
        Group footerGroup = (Group) ViewBindings.findChildViewById(rootView, id);
        if (footerGroup == null) { throw NullPointerException(rootView, id); }

        id = 2131296665;
        TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (footerText == null) { throw NullPointerException(rootView, id); }

        id = 2131296703;
        View footerDivider = ViewBindings.findChildViewById(rootView, id);
        if (footerDivider == null) { throw NullPointerException(rootView, id); }

        id = 2131296704;
        Group progressGroup = (Group) ViewBindings.findChildViewById(rootView, id);
        if (progressGroup == null) { throw NullPointerException(rootView, id); }

        id = 2131296705;
        TextView progressText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (progressText == null) { throw NullPointerException(rootView, id); }

        id = 2131296789;
        View progressDivider = ViewBindings.findChildViewById(rootView, id);
        if (progressDivider == null) { throw NullPointerException(rootView, id); }

        id = 2131296790;
        Group errorGroup = (Group) ViewBindings.findChildViewById(rootView, id);
        if (errorGroup == null) { throw NullPointerException(rootView, id); }

        id = 2131296791;
        TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (errorText == null) { throw NullPointerException(rootView, id); }

        id = 2131296809;
        ConstraintLayout bottomLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (bottomLayout == null) { throw NullPointerException(rootView, id); }

        id = 2131296810;
        ImageView shareIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (shareIcon == null) { throw NullPointerException(rootView, id); }

        id = 2131296811;
        TextView shareText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (shareText == null) { throw NullPointerException(rootView, id); }

        id = 2131296812;
        LinearLayout actionContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (actionContainer == null) { throw NullPointerException(rootView, id); }

        id = 2131297027;
        ImageView actionImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (actionImage == null) { throw NullPointerException(rootView, id); }

        id = 2131297028;
        // The cast is split over two lines only because of the long qualified name; it behaves
        // like the other casts.
        com.dinuscxj.progressbar.CircleProgressBar circleProgressBar =
                (com.dinuscxj.progressbar.CircleProgressBar) ViewBindings.findChildViewById(rootView, id);
        if (circleProgressBar == null) { throw NullPointerException(rootView, id); }

        id = 2131297031;
        TextView headerLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (headerLabel == null) { throw NullPointerException(rootView, id); }

        id = 2131297053;
        TextView metaLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (metaLabel == null) { throw NullPointerException(rootView, id); }

        id = 2131297128;
        TextView progressLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (progressLabel == null) { throw NullPointerException(rootView, id); }

        id = 2131297266;
        TextView statusLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (statusLabel == null) { throw NullPointerException(rootView, id); }

        id = 2131297290;
        ImageView shieldImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (shieldImage == null) { throw NullPointerException(rootView, id); }

        id = 2131297292;
        TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (descriptionText == null) { throw NullPointerException(rootView, id); }

        id = 2131297309;
        ImageView warningImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (warningImage == null) { throw NullPointerException(rootView, id); }

        id = 2131297310;
        // Barriers and Groups are View subclasses declared in the layout, so they are found like
        // ordinary views, and a missing helper aborts binding just as a missing visible view does.
        Barrier headerBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
        if (headerBarrier == null) { throw NullPointerException(rootView, id); }

        id = 2131297311;
        View footerDividerTop = ViewBindings.findChildViewById(rootView, id);
        if (footerDividerTop == null) { throw NullPointerException(rootView, id); }

        id = 2131297312;
        Group secondaryContentGroup = (Group) ViewBindings.findChildViewById(rootView, id);
        if (secondaryContentGroup == null) { throw NullPointerException(rootView, id); }

        id = 2131297313;
        TextView secondaryText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (secondaryText == null) { throw NullPointerException(rootView, id); }

        id = 2131297314;
        View secondaryDivider = ViewBindings.findChildViewById(rootView, id);
        if (secondaryDivider == null) { throw NullPointerException(rootView, id); }

        id = 2131297315;
        Group tertiaryContentGroup = (Group) ViewBindings.findChildViewById(rootView, id);
        if (tertiaryContentGroup == null) { throw NullPointerException(rootView, id); }

        id = 2131297316;
        View footerSpacer = ViewBindings.findChildViewById(rootView, id);
        if (footerSpacer == null) { throw NullPointerException(rootView, id); }

        id = 2131297317;
        TextView warningText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (warningText == null) { throw NullPointerException(rootView, id); }

        id = 2131297327;
        Barrier footerBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
        if (footerBarrier == null) { throw NullPointerException(rootView, id); }

        id = 2131297328;
        TextView footerGuideText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (footerGuideText == null) { throw NullPointerException(rootView, id); }

        id = 2131297329;
        TextView footerDividerText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (footerDividerText == null) { throw NullPointerException(rootView, id); }

        // The arguments follow the constructor's parameter order, which also matches the lookup
        // order above. The root is cast to ConstraintLayout only here, so a wrong root type shows
        // up as ClassCastException only after every child has been found.
        return new ReaderBinding(
                (ConstraintLayout) rootView,
                backgroundImage,
                dividerView,
                contentGroup,
                webView,
                closeIcon,
                titleText,
                headerLayout,
                subtitleText,
                footerGroup,
                footerText,
                footerDivider,
                progressGroup,
                progressText,
                progressDivider,
                errorGroup,
                errorText,
                bottomLayout,
                shareIcon,
                shareText,
                actionContainer,
                actionImage,
                circleProgressBar,
                headerLabel,
                metaLabel,
                progressLabel,
                statusLabel,
                shieldImage,
                descriptionText,
                warningImage,
                headerBarrier,
                footerDividerTop,
                secondaryContentGroup,
                secondaryText,
                secondaryDivider,
                tertiaryContentGroup,
                footerSpacer,
                warningText,
                footerBarrier,
                footerGuideText,
                footerDividerText
        );
    }

    /**
     * Unlike the helpers in the other bindings, this one throws the exception itself rather than
     * returning it, so the throw keywords at the call sites in bind are never reached. The same
     * NullPointerException, with the resource name in its message, still escapes. The declared
     * return type is what lets those call sites compile as throw statements.
     */
    @NonNull
    private static NullPointerException NullPointerException(
            @NonNull View rootView,
            int id
    ) {
        // getResourceName resolves the int id against the root's resources into the full
        // package:type/entry string, which is added after the message prefix.
        String resourceName = rootView.getResources()
                .getResourceName(id);
        String message = "Missing required view with ID: ".concat(
                resourceName
        );
        throw new NullPointerException(message);
    }
}
