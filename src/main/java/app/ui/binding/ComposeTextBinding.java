package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

/**
 * ViewBinding for {@code view_compose_text.xml}.
 */
public final class ComposeTextBinding implements ViewBinding {

    /** The root view of this binding. */
    @NonNull
    private final ConstraintLayout rootView;

    /** The Compose view. */
    @NonNull
    public final ComposeView composeView;

    /** The text view. */
    @NonNull
    public final TextView textView;

    /**
     * Binding of the layout included under the id footer_row. bind() builds it only after that
     * view has been found.
     */
    @NonNull
    public final ComposeItemBinding contentBinding;


    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    private ComposeTextBinding(@NonNull ConstraintLayout rootView,
                               @NonNull ComposeView composeView,
                               @NonNull TextView textView, @NonNull ComposeItemBinding contentbinding) {
        this.rootView = rootView;
        this.composeView = composeView;
        this.textView = textView;
        this.contentBinding = contentbinding;
    }


    // -------------------------------------------------------------------------
    // ViewBinding
    // -------------------------------------------------------------------------

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    // -------------------------------------------------------------------------
    // Inflation helpers
    // -------------------------------------------------------------------------

    /**
     * Inflates the binding from an {@link LayoutInflater}.
     *
     * @param inflater  the layout inflater
     * @param parent    optional parent view group
     * @param attachToParent whether to attach the inflated root to the parent
     * @return a new binding instance
     */
    @NonNull
    public static ComposeTextBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent,
                                             boolean attachToParent) {

        // The root is inflated detached, with parent only supplying its layout params, and is
        // attached below. If attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.view_compose_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds to an already-inflated view hierarchy.
     *
     * @param view the root view of the layout
     * @return a new binding instance
     * @throws NullPointerException if any required view is missing
     */
    @NonNull
    public static ComposeTextBinding bind(@NonNull View view) {
        // Views are checked in this order: compose_view, text_view, then footer_row. The exception
        // names the first one that is missing.
        ComposeView composeView = ViewBindings.findChildViewById(view, R.id.compose_view);
        if (composeView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.compose_view)));
        }

        TextView textView = ViewBindings.findChildViewById(view, R.id.text_view);
        if (textView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.text_view)));
        }

        View contentView = ViewBindings.findChildViewById(view, R.id.footer_row);
        if (contentView == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.footer_row)));
        }
        ComposeItemBinding contentBinding = ComposeItemBinding.bind(contentView);

        // The root is cast only after every child is found. A missing child is therefore reported
        // first, and a root that is not a ConstraintLayout throws ClassCastException only here.
        return new ComposeTextBinding((ConstraintLayout) view, composeView, textView, contentBinding);
    }
}
