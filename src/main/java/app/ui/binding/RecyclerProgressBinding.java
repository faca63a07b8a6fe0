/*
 * Gives typed access to a title, a progress bar and a RecyclerView inside a layout whose root is a
 * ScrollView. inflate creates it detached, optionally adds it to parent and binds the new root.
 * bind looks up the three children or throws, naming the first id that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

@SuppressWarnings("unused")
public final class RecyclerProgressBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView panelTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerProgressBinding(@NonNull ScrollView rootView, @NonNull TextView panelTitle,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.panelTitle = panelTitle;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated ScrollView as the returned view, which bind then casts.
    View root = inflater.inflate(R.layout.recycler_progress_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerProgressBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      TextView panelTitle = ViewBindings.findChildViewById(rootView, R.id.panelTitle);
      if (panelTitle == null) {
        id = R.id.panelTitle;
        break missingId;
      }
      // The field progressBar comes from the id progress.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress);
      if (progressBar == null) {
        id = R.id.progress;
        break missingId;
      }
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
      if (recyclerView == null) {
        id = R.id.recyclerView;
        break missingId;
      }
      // A root of any type other than ScrollView throws ClassCastException here, after all three
      // lookups succeed.
      return new RecyclerProgressBinding((ScrollView) rootView, panelTitle, progressBar,
          recyclerView);
    }
    // For example, if progress and recyclerView are both absent, progress is reported because it
    // is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
