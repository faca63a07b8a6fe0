/*
 * Gives typed access to a ConstraintLayout-rooted layout with two lists, a header row with text
 * and two images, an info text, and a panel holding a progress bar and three status texts. inflate
 * builds it detached, adds it to parent on request and binds the new root. bind finds twelve
 * children in order or throws, naming the first id that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallalio.unleashed.R;

@SuppressWarnings("unused")
public final class ListLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView panelTitle;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView description;

  @NonNull
  public final ListView secondList;

  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView title;

  private ListLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ListView list,
      @NonNull LinearLayout header, @NonNull TextView panelTitle, @NonNull ImageView icon,
      @NonNull ImageView secondIcon, @NonNull TextView description, @NonNull ListView secondList,
      @NonNull LinearLayout panel, @NonNull ProgressBar progressBar, @NonNull TextView statusText,
      @NonNull TextView subtitleText, @NonNull TextView title) {
    this.rootView = rootView;
    this.list = list;
    this.header = header;
    this.panelTitle = panelTitle;
    this.icon = icon;
    this.secondIcon = secondIcon;
    this.description = description;
    this.secondList = secondList;
    this.panel = panel;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters; the inflated root, not parent, is what bind
    // receives.
    View root = inflater.inflate(R.layout.list_layout_dialog, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      ListView list = ViewBindings.findChildViewById(rootView, R.id.list);
      if (list == null) {
        id = R.id.list;
        break missingId;
      }
      LinearLayout header = ViewBindings.findChildViewById(rootView, R.id.header);
      if (header == null) {
        id = R.id.header;
        break missingId;
      }
      // Field names differ from their ids here: panelTitle gets headerText, icon gets leftImage,
      // secondIcon gets rightImage, description gets infoText, secondList gets secondaryList and
      // progressBar gets panelProgress.
      TextView panelTitle = ViewBindings.findChildViewById(rootView, R.id.headerText);
      if (panelTitle == null) {
        id = R.id.headerText;
        break missingId;
      }
      ImageView icon = ViewBindings.findChildViewById(rootView, R.id.leftImage);
      if (icon == null) {
        id = R.id.leftImage;
        break missingId;
      }
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, R.id.rightImage);
      if (secondIcon == null) {
        id = R.id.rightImage;
        break missingId;
      }
      TextView description = ViewBindings.findChildViewById(rootView, R.id.infoText);
      if (description == null) {
        id = R.id.infoText;
        break missingId;
      }
      ListView secondList = ViewBindings.findChildViewById(rootView, R.id.secondaryList);
      if (secondList == null) {
        id = R.id.secondaryList;
        break missingId;
      }
      LinearLayout panel = ViewBindings.findChildViewById(rootView, R.id.panel);
      if (panel == null) {
        id = R.id.panel;
        break missingId;
      }
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.panelProgress);
      if (progressBar == null) {
        id = R.id.panelProgress;
        break missingId;
      }
      // The three status texts map by id as follows: statusText from statusTitle, subtitleText
      // from statusFirst and title from statusSecond. To know which view a field touches, follow
      // these ids, not the field names.
      TextView statusText = ViewBindings.findChildViewById(rootView, R.id.statusTitle);
      if (statusText == null) {
        id = R.id.statusTitle;
        break missingId;
      }
      TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.statusFirst);
      if (subtitleText == null) {
        id = R.id.statusFirst;
        break missingId;
      }
      TextView title = ViewBindings.findChildViewById(rootView, R.id.statusSecond);
      if (title == null) {
        id = R.id.statusSecond;
        break missingId;
      }
      // A root of any type other than ConstraintLayout throws ClassCastException here, after all
      // twelve lookups pass.
      return new ListLayoutBinding((ConstraintLayout) rootView, list, header, panelTitle, icon,
          secondIcon, description, secondList, panel, progressBar, statusText, subtitleText,
          title);
    }
    // For example, with header and statusSecond both absent, header is checked second and is
    // named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
