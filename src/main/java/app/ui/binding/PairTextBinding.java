/*
 * Binds two TextViews that sit directly in a parent supplied by the caller, rather than under a
 * root of their own. inflateInto inflates a fixed layout into that parent and then binds against
 * the parent, so getRoot returns the parent itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PairTextBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    private PairTextBinding(@NonNull View rootView, @NonNull TextView titleText,
            @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PairTextBinding inflateInto(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The explicit check enforces the annotation at runtime: a null parent fails here with the
        // message "parent", rather than somewhere inside the inflater.
        if (parent == null)
            throw new NullPointerException("parent");
        // The two-argument inflate attaches the inflated views to parent, which is why bind
        // searches parent rather than the value inflate returns.
        inflater.inflate(2131493082, parent);
        return bind(parent);
    }

    public static PairTextBinding bind(View view) {
        int id;
        id = 2131297133;
        TextView title = ViewBindings.findChildViewById(view, id);
        if (title == null) {
            throw NullPointerException(view, id);
        }

        id = 2131297134;
        TextView subtitle = ViewBindings.findChildViewById(view, id);
        if (subtitle == null) {
            throw NullPointerException(view, id);
        }
        // The binding's root is whatever view was searched, here the caller's parent, so getRoot
        // does not return a view created by this layout.
        return new PairTextBinding(view, title, subtitle);
    }

    @NonNull
    private static NullPointerException NullPointerException(
            @NonNull android.view.View rootView, int id) {
        String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
