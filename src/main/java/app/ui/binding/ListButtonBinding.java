/*
 * Gives typed access to a ConstraintLayout layout with a web header row, two lists, a caption, a
 * footer and a panel. The panel holds a progress bar, status texts, a button and a title. inflate
 * creates the layout detached, optionally adds it to parent and binds the new root. bind treats
 * the root itself as the container, then looks up fifteen children in order and throws for the
 * first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
public final class ListButtonBinding implements ViewBinding {
  /**
   * The same object as container. getRoot returns this reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind casts the root and stores it both here and in rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout headerWeb;

  @NonNull
  public final TextView headerWebText;

  @NonNull
  public final ImageView webIcon;

  @NonNull
  public final ProgressBar listProgress;

  @NonNull
  public final ListView headerList;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ConstraintLayout footerWeb;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ConstraintLayout panel;

  @NonNull
  public final ProgressBar panelWebProgress;

  @NonNull
  public final TextView statusFirst;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView statusSecond;

  @NonNull
  public final TextView panelTitle;

  @NonNull
  public final ListView mainList;

  private ListButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull LinearLayout headerWeb,
      @NonNull TextView headerWebText, @NonNull ImageView webIcon,
      @NonNull ProgressBar listProgress, @NonNull ListView headerList,
      @NonNull TextView captionText, @NonNull ConstraintLayout footerWeb,
      @NonNull TextView footerText, @NonNull ConstraintLayout panel,
      @NonNull ProgressBar panelWebProgress, @NonNull TextView statusFirst,
      @NonNull Button actionButton, @NonNull TextView statusSecond, @NonNull TextView panelTitle,
      @NonNull ListView mainList) {
    this.rootView = rootView;
    this.container = container;
    this.headerWeb = headerWeb;
    this.headerWebText = headerWebText;
    this.webIcon = webIcon;
    this.listProgress = listProgress;
    this.headerList = headerList;
    this.captionText = captionText;
    this.footerWeb = footerWeb;
    this.footerText = footerText;
    this.panel = panel;
    this.panelWebProgress = panelWebProgress;
    this.statusFirst = statusFirst;
    this.actionButton = actionButton;
    this.statusSecond = statusSecond;
    this.panelTitle = panelTitle;
    this.mainList = mainList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; false keeps the inflated root as the view handed to
    // bind.
    View root = inflater.inflate(R.layout.list_layout_web, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListButtonBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // findChildViewById searches only the root's descendants, never the root itself, so the
      // container comes from casting rootView. A root that is not a ConstraintLayout throws
      // ClassCastException here, before any lookup runs.
      ConstraintLayout container = (ConstraintLayout) rootView;
      LinearLayout headerWeb = ViewBindings.findChildViewById(rootView, R.id.headerWeb);
      if (headerWeb == null) {
        id = R.id.headerWeb;
        break missingId;
      }
      // Several fields take ids with other names: headerWebText from headerText, webIcon from
      // leftImage, captionText from caption, panelWebProgress from panelProgress and panelTitle
      // from title. Renaming a field does not change which id is searched.
      TextView headerWebText = ViewBindings.findChildViewById(rootView, R.id.headerText);
      if (headerWebText == null) {
        id = R.id.headerText;
        break missingId;
      }
      ImageView webIcon = ViewBindings.findChildViewById(rootView, R.id.leftImage);
      if (webIcon == null) {
        id = R.id.leftImage;
        break missingId;
      }
      ProgressBar listProgress = ViewBindings.findChildViewById(rootView, R.id.listProgress);
      if (listProgress == null) {
        id = R.id.listProgress;
        break missingId;
      }
      ListView headerList = ViewBindings.findChildViewById(rootView, R.id.headerList);
      if (headerList == null) {
        id = R.id.headerList;
        break missingId;
      }
      TextView captionText = ViewBindings.findChildViewById(rootView, R.id.caption);
      if (captionText == null) {
        id = R.id.caption;
        break missingId;
      }
      ConstraintLayout footerWeb = ViewBindings.findChildViewById(rootView, R.id.footerWeb);
      if (footerWeb == null) {
        id = R.id.footerWeb;
        break missingId;
      }
      TextView footerText = ViewBindings.findChildViewById(rootView, R.id.footerText);
      if (footerText == null) {
        id = R.id.footerText;
        break missingId;
      }
      ConstraintLayout panel = ViewBindings.findChildViewById(rootView, R.id.panel);
      if (panel == null) {
        id = R.id.panel;
        break missingId;
      }
      ProgressBar panelWebProgress = ViewBindings.findChildViewById(rootView, R.id.panelProgress);
      if (panelWebProgress == null) {
        id = R.id.panelProgress;
        break missingId;
      }
      TextView statusFirst = ViewBindings.findChildViewById(rootView, R.id.statusFirst);
      if (statusFirst == null) {
        id = R.id.statusFirst;
        break missingId;
      }
      // The lookup is generic and casts to the assigned type, so a view with this id that is not a
      // Button throws ClassCastException here instead of taking the missing-id path.
      Button actionButton = ViewBindings.findChildViewById(rootView, R.id.actionButton);
      if (actionButton == null) {
        id = R.id.actionButton;
        break missingId;
      }
      TextView statusSecond = ViewBindings.findChildViewById(rootView, R.id.statusSecond);
      if (statusSecond == null) {
        id = R.id.statusSecond;
        break missingId;
      }
      TextView panelTitle = ViewBindings.findChildViewById(rootView, R.id.title);
      if (panelTitle == null) {
        id = R.id.title;
        break missingId;
      }
      ListView mainList = ViewBindings.findChildViewById(rootView, R.id.mainList);
      if (mainList == null) {
        id = R.id.mainList;
        break missingId;
      }
      // container fills both the rootView and container parameters, so getRoot() and the container
      // field refer to one view.
      return new ListButtonBinding(container, container, headerWeb, headerWebText, webIcon,
          listProgress, headerList, captionText, footerWeb, footerText, panel, panelWebProgress,
          statusFirst, actionButton, statusSecond, panelTitle, mainList);
    }
    // For example, if footerText and mainList are both absent, footerText is checked earlier and
    // is the one named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
