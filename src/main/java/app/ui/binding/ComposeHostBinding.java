/*
 * Inflates or binds a layout whose ConstraintLayout root holds one ComposeView, and exposes both.
 * inflate builds the tree from a fixed layout resource and hands the root to bind. bind looks up
 * the ComposeView and throws if it is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposeHostBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final ComposeView composeView;

    /**
     * layout is not looked up by id: bind assigns it from the same cast as the root, so it is the
     * same object getRoot returns.
     */
    @NonNull
    public final ConstraintLayout layout;

    private ComposeHostBinding(ConstraintLayout rootView, ComposeView composeView,
            ConstraintLayout layout) {
        this.rootView = rootView;
        this.composeView = composeView;
        this.layout = layout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with attachToRoot false so the parent only supplies layout parameters, then adds
     * the root itself when asked; passing attachToParent true with a null parent throws at
     * addView.
     */
    @NonNull
    public static ComposeHostBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492943, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComposeHostBinding bind(@NonNull View rootView) {
        int id = 2131296484;
        ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
        if (composeView == null) {
            throw NullPointerException(rootView, id);
        }

        ConstraintLayout layout = (ConstraintLayout) rootView;
        return new ComposeHostBinding((ConstraintLayout) rootView, composeView, layout);
    }

    @NonNull
    private static NullPointerException NullPointerException(@NonNull View rootView, int id) {
        String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
