/*
 * First onboarding page, with the same two buttons as page four. Adding a device opens
 * AddUnleashedActivity. Testing without one empties the manager's device list, sets session as
 * active and opens MainActivity. Both fields must be assigned before that second handler runs.
 */
package com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import app.devices.UnleashedManager;
import app.unleashed.VirtualCameraController;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.activities.AddUnleashedActivity;
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity;

public class OnBoardingUnleashedPageOneFragment extends HiltPageOneBaseFragment
{
  UnleashedManager sessionStore;
  VirtualCameraController session;

  public OnBoardingUnleashedPageOneFragment()
  {
    super();
  }



  // Static Methods
  // --------------

  public static OnBoardingUnleashedPageOneFragment newInstance()
  {
    OnBoardingUnleashedPageOneFragment onBoardingUnleashedPageOneFragment = new OnBoardingUnleashedPageOneFragment();

    return onBoardingUnleashedPageOneFragment;
  }



  // Life Cycle
  // ----------

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflated without attaching; the binding's constructor wires the click handlers and its
    // instance is dropped.
    View view = inflater.inflate( R.layout.fragment_onboarding_unleashed_page_one, container, false);
    new OnBoardingUnleashedPageOneFragment_ViewBinding(this, view);

    return view;
  }



  // Methods
  // -------

  @OnClick(R.id.add_unleashed)
  public void addUnleashedClicked(View view)
  {
    Intent intent;
    intent = new Intent(requireContext(), AddUnleashedActivity.class);
    startActivity(intent);
  }

  @OnClick(R.id.test_without_unleashed)
  public void testWithoutUnleashedClicked(View view)
  {
    // Clears the collection returned by getUnleasheds before the session is made active; a null
    // sessionStore here throws NullPointerException.
    this.sessionStore.getUnleasheds().clear();
    this.sessionStore.setActiveUnleashed(this.session);

    Intent intent;
    intent = new Intent(requireContext(), MainActivity.class);
    // The intent carries no flags; finishAffinity then finishes this activity and those below it
    // that share its affinity.
    startActivity(intent);
    requireActivity().finishAffinity();
  }
}
