/*
 * Gives typed access to an edit field and its hint text inside a LinearLayout root. inflate builds
 * the layout without attaching it, optionally adds it to parent, then hands the new root to bind.
 * bind finds both children by id or throws, naming the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

@SuppressWarnings("unused")
public final class EditTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView editTextHint;

  private EditTextBinding(@NonNull LinearLayout rootView, @NonNull EditText editText,
      @NonNull TextView editTextHint) {
    this.rootView = rootView;
    this.editText = editText;
    this.editTextHint = editTextHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root. Passing false keeps
    // the layout's own root as the returned view, which is what bind must receive.
    View root = inflater.inflate(R.layout.edit_text_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      EditText editText = ViewBindings.findChildViewById(rootView, R.id.editText);
      if (editText == null) {
        id = R.id.editText;
        break missingId;
      }
      TextView editTextHint = ViewBindings.findChildViewById(rootView, R.id.editTextHint);
      if (editTextHint == null) {
        id = R.id.editTextHint;
        break missingId;
      }
      // findChildViewById searches only below rootView, so both views are descendants of this
      // LinearLayout. The cast throws ClassCastException for any other root type.
      return new EditTextBinding((LinearLayout) rootView, editText, editTextHint);
    }
    // If the edit field and the hint are both absent, editText is checked first and is the id
    // named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
