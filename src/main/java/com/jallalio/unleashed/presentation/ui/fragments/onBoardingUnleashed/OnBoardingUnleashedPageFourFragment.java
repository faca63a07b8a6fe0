/*
 * Last onboarding page. It offers to add a device through AddUnleashedActivity, or to continue
 * without one, which marks session as the active one and restarts into MainActivity as a fresh
 * task. testWithoutUnleashedClicked dereferences sessionStore, so both fields have to be assigned
 * (PageFourFieldInjector has setters) before that click.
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

public class OnBoardingUnleashedPageFourFragment extends HiltPageFourBaseFragment
{
  UnleashedManager sessionStore;
  VirtualCameraController session;
  
  public OnBoardingUnleashedPageFourFragment()
  {
    super();
  }



  // Static Methods
  // --------------

  public static OnBoardingUnleashedPageFourFragment newInstance()
  {
    OnBoardingUnleashedPageFourFragment onBoardingUnleashedPageFourFragment = new OnBoardingUnleashedPageFourFragment();

    return onBoardingUnleashedPageFourFragment;
  }



  // Life Cycle
  // ----------

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate( R.layout.fragment_onboarding_unleashed_page_four, container, false);
    // The constructor wires both buttons; the binding object is not kept.
    new OnBoardingUnleashedPageFourFragment_ViewBinding(this, view);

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
    this.sessionStore.setActiveUnleashed(this.session);

    Intent intent;
    intent = new Intent(requireContext(), MainActivity.class);
    // NEW_TASK with CLEAR_TASK clears the existing task, and finishAffinity then finishes this
    // activity and those below it that share its affinity.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    requireActivity().finishAffinity();
  }
}
