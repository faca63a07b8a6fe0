/*
 * Shows a checklist screen with three actions: close the host activity, move on from the
 * checklist, or open a support page in another app. The action taken depends on the type of the
 * context saved in onAttach. A MainActivityHost gets a visible cancel link and opens the search
 * screen. A MainNavigator is sent back up. Any other context is reported as an exception through
 * the injected error reporter.
 */
package com.jallalio.unleashed.presentation.ui.fragments.addUnleashed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallalio.unleashed.R;

import navigation.MainActivityHost;
import app.main2.MainNavigator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.crashlytics.CrashlyticsManager;

public class CheckListFragment extends CheckListFragmentBase  {
    /**
     * Filled during injection, which the base class runs inside onAttach. It is read only on the
     * unexpected-host paths below.
     */
    CrashlyticsManager errorReporter;

    @BindView(R.id.cancelTextView)
    TextView cancelTextView;

    private Context attachedContext;

    @OnClick(R.id.cancelTextView)
    public void onCancelClicked(View v) {
        // Only a MainActivityHost can be finished here, which matches onCreateView showing the
        // cancel link only for that host type.
        if (attachedContext instanceof MainActivityHost) {
            ((Activity)attachedContext).finish();
        } else {
            errorReporter.recordException(new Exception("Should not get here. attachedActivity is " + attachedContext.getClass().getName()));
        }

    }

    @OnClick(R.id.startSearchingButton)
    public void startSearchingClicked(View v) {
        if (attachedContext instanceof MainActivityHost) {
            ((MainActivityHost)attachedContext).openScreen("SEARCH");
        } else if (attachedContext instanceof MainNavigator) {
            ((MainNavigator)attachedContext).navigateUp();
        } else {
            errorReporter.recordException(new Exception("Should not get here. attachedActivity is " + attachedContext.getClass().getName()));
        }
    }
    @OnClick(R.id.supportTextview)
    public void onSupportTexviewClicked(View v) {
        // The URL comes from a string resource and is handed to whichever app handles ACTION_VIEW.
        String url = getString(2131886852);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved after super.onAttach, which has already injected the fields, so onCreateView and
        // every click handler can test the host type.
        attachedContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131492937, container, false);
        ButterKnife.bind(this, rootView);
        // Hidden with GONE rather than INVISIBLE, so the link takes no layout space for other
        // hosts.
        if (attachedContext instanceof MainActivityHost) {
            cancelTextView.setVisibility(View.VISIBLE);
        } else {
            cancelTextView.setVisibility(View.GONE);
        }
        return rootView;
    }
}
