/*
 * Binds a ConstraintLayout root that holds two images, a nested ConstraintLayout, a ViewPager2 and
 * a TextView. inflate builds a fixed layout resource, adds it to the parent if asked, and passes
 * it to bind. bind finds the five children by id in ascending order and throws on the first one
 * missing, before it constructs the binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

public final class PagerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ViewPager2 pager;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final TextView titleText;

    /**
     * The constructor is private, so instances come only from bind, and every field is non-null
     * once construction succeeds.
     */
    private PagerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconView,
            @NonNull ConstraintLayout contentLayout, @NonNull ViewPager2 pager,
            @NonNull ImageView closeIcon, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.contentLayout = contentLayout;
        this.pager = pager;
        this.closeIcon = closeIcon;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The parent is used only for layout parameters during inflation; attaching happens through
     * addView, which needs a non-null parent when attachToParent is true.
     */
    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131492942, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerBinding bind(@NonNull View rootView) {
        int id;
        // ComposeBinding and ReaderBinding use this same id value for one of their images; the
        // search runs only beneath the given rootView, so each layout finds its own view.
        id = 2131296389;
        ImageView iconView = ViewBindings.findChildViewById(rootView, id);
        if (iconView == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296412;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296771;
        ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
        if (pager == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131297141;
        ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
        if (closeIcon == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131297263;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throw NullPointerException(rootView, id);
        }

        // The root is cast to ConstraintLayout only after all five lookups succeed; a root of
        // another type throws ClassCastException here.
        return new PagerBinding((ConstraintLayout) rootView, iconView, contentLayout, pager,
                closeIcon, titleText);
    }

    @NonNull
    private static NullPointerException NullPointerException(@NonNull View rootView, int id) {
        String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
