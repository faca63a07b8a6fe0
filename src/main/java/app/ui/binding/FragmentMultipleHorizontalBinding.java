/*
 * Binds the multi-camera layout: its header text, the Compose view for the camera list and the
 * included trigger bar, which MultipleTriggerLayoutBinding binds in turn. bind checks all three
 * lookups together and reports the first missing one in field order. Each view is stored under two
 * names, so both sets of fields always point at the same objects.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

/**
 * ViewBinding for {@code fragment_multiple_horizontal.xml}, the layout of the multi-camera screens.
 */
public final class FragmentMultipleHorizontalBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView headerTextView;

    @NonNull
    public final ComposeView camerasListview;

    @NonNull
    public final MultipleTriggerLayoutBinding triggerLayout;

    /** The same views under the names the multi-camera timelapse screen reads. */
    @NonNull
    public final ComposeView composeView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final MultipleTriggerLayoutBinding includedBinding;

    /**
     * Fills the second set of names from the same arguments, so composeView is camerasListview,
     * titleText is headerTextView and includedBinding is triggerLayout; no extra views are looked
     * up.
     */
    private FragmentMultipleHorizontalBinding(@NonNull LinearLayout rootView, @NonNull TextView headerTextView,
                                              @NonNull ComposeView camerasListview,
                                              @NonNull MultipleTriggerLayoutBinding triggerLayout) {
        this.rootView = rootView;
        this.headerTextView = headerTextView;
        this.camerasListview = camerasListview;
        this.triggerLayout = triggerLayout;
        this.composeView = camerasListview;
        this.titleText = headerTextView;
        this.includedBinding = triggerLayout;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMultipleHorizontalBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent,
                                                            boolean attachToParent) {
        // Inflated detached, so the layout's own root comes back; it is attached to parent only on
        // request.
        View root = inflater.inflate(R.layout.fragment_multiple_horizontal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMultipleHorizontalBinding bind(@NonNull View view) {
        TextView headerTextView = ViewBindings.findChildViewById(view, R.id.header_text_view);
        ComposeView camerasListview = ViewBindings.findChildViewById(view, R.id.cameras_listview);
        // The include is looked up as a plain View and bound separately below, so a missing child
        // inside the trigger bar throws from MultipleTriggerLayoutBinding.bind, not from here.
        View trigger = ViewBindings.findChildViewById(view, R.id.trigger_layout);
        if (headerTextView == null || camerasListview == null || trigger == null) {
            // Picks the first null in the order header, list, trigger; with the header present but
            // the list and trigger both missing, cameras_listview is reported.
            int missing = headerTextView == null ? R.id.header_text_view
                    : camerasListview == null ? R.id.cameras_listview : R.id.trigger_layout;
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missing)));
        }
        // The root must be a LinearLayout, or this cast throws.
        return new FragmentMultipleHorizontalBinding((LinearLayout) view, headerTextView, camerasListview,
                MultipleTriggerLayoutBinding.bind(trigger));
    }
}
