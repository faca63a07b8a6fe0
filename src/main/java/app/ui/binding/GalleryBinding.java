/*
 * Binds a layout with a CoordinatorLayout root that holds nine ImageViews and a ViewPager. inflate
 * delegates to inflateWithParent with no parent. inflateWithParent inflates a fixed layout
 * resource and passes the root to bind. bind looks up each child by id, throws on the first one
 * missing, and builds the immutable binding. The container field and getRoot return the same root
 * object.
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

public final class GalleryBinding implements ViewBinding {
    @NonNull private final CoordinatorLayout rootView;
    @NonNull public final ImageView imageOne;
    @NonNull public final ImageView imageTwo;
    @NonNull public final ImageView imageThree;
    @NonNull public final ImageView imageFour;
    @NonNull public final ImageView imageFive;
    @NonNull public final ImageView imageSix;
    @NonNull public final ImageView imageSeven;
    @NonNull public final ImageView imageEight;
    @NonNull public final ImageView imageNine;
    /**
     * container is the root view itself, cast in bind, so it always equals getRoot() and is never
     * found by an id lookup.
     */
    @NonNull public final CoordinatorLayout container;
    @NonNull public final ViewPager pager;

    private GalleryBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView imageOne, @NonNull ImageView imageTwo, @NonNull ImageView imageThree, @NonNull ImageView imageFour, @NonNull ImageView imageFive, @NonNull ImageView imageSix, @NonNull ImageView imageSeven, @NonNull ImageView imageEight, @NonNull ImageView imageNine, @NonNull CoordinatorLayout container, @NonNull ViewPager pager) {
        this.rootView = rootView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.imageFive = imageFive;
        this.imageSix = imageSix;
        this.imageSeven = imageSeven;
        this.imageEight = imageEight;
        this.imageNine = imageNine;
        this.container = container;
        this.pager = pager;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the inflated root gets no layout parameters from any parent; callers who
     * need those should use inflateWithParent with their container.
     */
    @NonNull
    public static GalleryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    /**
     * Inflating with false and then adding the root by hand gives one path for both cases: bind
     * always receives the inflated root, never the parent. When attachToParent is true, parent
     * must be non-null or addView throws.
     */
    @NonNull
    public static GalleryBinding inflateWithParent(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492895, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GalleryBinding bind(@NonNull View rootView) {
        // The nine image ids are consecutive and are checked from lowest to highest; the first
        // null ends the method with an exception naming that id, so the later views are never
        // looked up.
        int id;
        id = 2131296797;
        // A view of another class under this id makes the cast throw ClassCastException here,
        // rather than the missing-view NullPointerException.
        ImageView imageOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageOne == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296798;
        ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageTwo == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296799;
        ImageView imageThree = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageThree == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296800;
        ImageView imageFour = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageFour == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296801;
        ImageView imageFive = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageFive == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296802;
        ImageView imageSix = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageSix == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296803;
        ImageView imageSeven = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageSeven == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296804;
        ImageView imageEight = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageEight == null) {
            throw NullPointerException(rootView, id);
        }

        id = 2131296805;
        ImageView imageNine = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imageNine == null) {
            throw NullPointerException(rootView, id);
        }

        // The root is cast before the pager lookup, so a root that is not a CoordinatorLayout
        // throws ClassCastException even when the pager is present.
        CoordinatorLayout container = (CoordinatorLayout) rootView;

        id = 2131297340;
        ViewPager pager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
        if (pager == null) {
            throw NullPointerException(rootView, id);
        }

        return new GalleryBinding((CoordinatorLayout) rootView, imageOne, imageTwo, imageThree, imageFour, imageFive, imageSix, imageSeven, imageEight, imageNine, container, pager);
    }

    /**
     * Returns the exception for the caller to throw; getResourceName converts the id into its full
     * resource name for the message.
     */
    @NonNull
    private static NullPointerException NullPointerException(@NonNull View rootView, int id) {
        String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
