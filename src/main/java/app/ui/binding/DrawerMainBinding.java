/*
 * Wraps a drawer screen's view tree in typed fields, with a DrawerLayout as root. Both inflate
 * overloads create the root from a fixed layout resource and pass it to bind; the one-argument
 * form delegates with no parent and no attaching. bind resolves each child by ID in a fixed order,
 * fills mainDrawer from the root itself, and throws with the resource name of the first view it
 * cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DrawerMainBinding implements ViewBinding {
    /**
     * Private root returned by getRoot; bind sets it to the same object as mainDrawer.
     */
    private final DrawerLayout drawerRoot;

    public final FrameLayout contentFrame;

    public final Barrier barrier;

    public final FrameLayout sideFrame;

    public final DrawerLayout mainDrawer;

    public final View dividerOne;

    public final View dividerTwo;

    public final TextView titleText;

    public final ConstraintLayout headerLayout;

    public final ListView navList;

    public final RelativeLayout footerLayout;

    /**
     * A host for Compose content that is found like any other child; this class only holds the
     * reference.
     */
    public final ComposeView composeHost;

    public final RelativeLayout emptyLayout;

    /**
     * Private; only bind calls it, once all lookups have succeeded.
     */
    private DrawerMainBinding(DrawerLayout drawerRoot, FrameLayout contentFrame, Barrier barrier,
            FrameLayout sideFrame, DrawerLayout mainDrawer, View dividerOne, View dividerTwo,
            TextView titleText, ConstraintLayout headerLayout, ListView navList,
            RelativeLayout footerLayout, ComposeView composeHost, RelativeLayout emptyLayout) {
        this.drawerRoot = drawerRoot;
        this.contentFrame = contentFrame;
        this.barrier = barrier;
        this.sideFrame = sideFrame;
        this.mainDrawer = mainDrawer;
        this.dividerOne = dividerOne;
        this.dividerTwo = dividerTwo;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.navList = navList;
        this.footerLayout = footerLayout;
        this.composeHost = composeHost;
        this.emptyLayout = emptyLayout;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return drawerRoot;
    }

    @NonNull
    public static DrawerMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, inflation gets no layout parameters from a container and the root
        // stays detached; passing false keeps addView from ever being called on null.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawerMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false regardless of attachToParent, so a given parent only supplies
        // layout parameters and the attach happens separately below.
        View root = inflater.inflate(2131492893, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawerMainBinding bind(@NonNull View rootView) {
        // Each missing view breaks out to the exception below.
        int id;
        missingId: {
            id = 2131296500;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = 2131296564;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = 2131296565;
            FrameLayout sideFrame = ViewBindings.findChildViewById(rootView, id);
            if (sideFrame == null) {
                break missingId;
            }

            // Taken by cast because the ID lookup searches only the root's descendants; a root
            // that is not a DrawerLayout throws ClassCastException here, before the later lookups
            // run.
            DrawerLayout mainDrawer = (DrawerLayout) rootView;

            id = 2131296567;
            View dividerOne = ViewBindings.findChildViewById(rootView, id);
            if (dividerOne == null) {
                break missingId;
            }

            id = 2131296659;
            View dividerTwo = ViewBindings.findChildViewById(rootView, id);
            if (dividerTwo == null) {
                break missingId;
            }

            id = 2131296661;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131296836;
            ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = 2131296839;
            ListView navList = ViewBindings.findChildViewById(rootView, id);
            if (navList == null) {
                break missingId;
            }

            id = 2131296873;
            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = 2131296997;
            ComposeView composeHost = ViewBindings.findChildViewById(rootView, id);
            if (composeHost == null) {
                break missingId;
            }

            id = 2131297135;
            RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            // The root is cast again for drawerRoot, so drawerRoot and mainDrawer are the same
            // object.
            return new DrawerMainBinding((DrawerLayout) rootView, contentFrame, barrier, sideFrame,
                    mainDrawer, dividerOne, dividerTwo, titleText, headerLayout, navList,
                    footerLayout, composeHost, emptyLayout);
        }
        // Reached only by a break; the success path returns inside the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
