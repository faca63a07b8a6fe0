/*
 * Exposes a pager screen's four images and its ViewPager as typed fields over a CoordinatorLayout
 * root. The inflate overloads build the root from a fixed layout resource and pass it to bind.
 * bind looks up each child by ID, fills contentLayout by casting the root itself, and throws with
 * the resource name of the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

public final class PagerScreenBinding implements ViewBinding {
    /**
     * Same object as contentLayout once bind has run.
     */
    private final CoordinatorLayout rootLayout;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public final ImageView imageThree;

    public final ImageView imageFour;

    public final CoordinatorLayout contentLayout;

    public final ViewPager viewPager;

    private PagerScreenBinding(CoordinatorLayout rootLayout, ImageView imageOne,
            ImageView imageTwo, ImageView imageThree, ImageView imageFour,
            CoordinatorLayout contentLayout, ViewPager viewPager) {
        this.rootLayout = rootLayout;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.contentLayout = contentLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and attachToParent false, so the root comes back detached and
        // addView is never reached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; a given parent only supplies layout parameters, and attaching is
        // done below when requested.
        View root = inflater.inflate(2131492894, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerScreenBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        missingId: {
            id = 2131296797;
            ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            id = 2131296798;
            ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            id = 2131296799;
            ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
            if (imageThree == null) {
                break missingId;
            }

            id = 2131296800;
            ImageView imageFour = ViewBindings.findChildViewById(rootView, id);
            if (imageFour == null) {
                break missingId;
            }

            // The root itself, cast rather than looked up because the ID search covers only
            // descendants; a root of another class fails here with ClassCastException, before the
            // ViewPager lookup.
            CoordinatorLayout contentLayout = (CoordinatorLayout) rootView;

            id = 2131297340;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // A second cast for rootLayout, so rootLayout and contentLayout are one object.
            return new PagerScreenBinding((CoordinatorLayout) rootView, imageOne, imageTwo,
                    imageThree, imageFour, contentLayout, viewPager);
        }
        // Reached only through a break; getResourceName converts the numeric ID into its resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
