/*
 * Binds the trigger bar included in the multi-camera layout, holding its buttons and firmware
 * counter views. There is no inflate method: the bar is bound from a view that another binding has
 * already found, as FragmentMultipleHorizontalBinding does with trigger_layout. bind looks up the
 * six children through require, which throws on the first missing id, so later lookups never run
 * once one fails.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

/**
 * ViewBinding for {@code multiple_trigger_layout.xml}, the trigger bar of the multi-camera screens.
 */
public final class MultipleTriggerLayoutBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView hamburgerButton;

    @NonNull
    public final ComposeView triggerButton;

    @NonNull
    public final ImageView galleryButton;

    @NonNull
    public final FrameLayout firmwareUpdateCounterContainer;

    @NonNull
    public final TextView firmwareUpdateCounterTextview;

    private MultipleTriggerLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton,
                                         @NonNull ImageView hamburgerButton, @NonNull ComposeView triggerButton,
                                         @NonNull ImageView galleryButton,
                                         @NonNull FrameLayout firmwareUpdateCounterContainer,
                                         @NonNull TextView firmwareUpdateCounterTextview) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.hamburgerButton = hamburgerButton;
        this.triggerButton = triggerButton;
        this.galleryButton = galleryButton;
        this.firmwareUpdateCounterContainer = firmwareUpdateCounterContainer;
        this.firmwareUpdateCounterTextview = firmwareUpdateCounterTextview;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Generic lookup shared by all six fields; T is inferred from the assignment target, so a view
     * of the wrong type fails with ClassCastException in bind rather than here.
     */
    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        T found = ViewBindings.findChildViewById(view, id);
        if (found == null) {
            // The message names the id in resource form, for example ending in id/gallery_button
            // when the gallery button is absent.
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        return found;
    }

    @NonNull
    public static MultipleTriggerLayoutBinding bind(@NonNull View view) {
        // The lookup order decides which id is reported when several are missing: back_button is
        // checked first and the counter text last.
        ImageView backButton = require(view, R.id.back_button);
        ImageView hamburgerButton = require(view, R.id.hamburger_button);
        ComposeView triggerButton = require(view, R.id.trigger_button);
        ImageView galleryButton = require(view, R.id.gallery_button);
        FrameLayout counterContainer = require(view, R.id.firmware_update_counter_container);
        TextView counterText = require(view, R.id.firmware_update_counter_textview);
        // Casts the root to FrameLayout, so the included layout's root must be one.
        return new MultipleTriggerLayoutBinding((FrameLayout) view, backButton, hamburgerButton,
                triggerButton, galleryButton, counterContainer, counterText);
    }
}
