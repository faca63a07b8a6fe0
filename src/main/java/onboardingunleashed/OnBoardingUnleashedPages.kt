package onboardingunleashed

import com.jallalio.unleashed.R
import onboarding.OnboardingTextPageFragment

/** Onboarding page two: how the unit is connected to the camera. */
class OnBoardingUnleashedPageTwoFragment : OnboardingTextPageFragment(R.string.onboarding_unleashed_page_two) {
    companion object {
        fun newInstance() = OnBoardingUnleashedPageTwoFragment()
    }
}

/** Onboarding page three: what the app does with the camera. */
class OnBoardingUnleashedPageThreeFragment : OnboardingTextPageFragment(R.string.onboarding_unleashed_page_three) {
    companion object {
        fun newInstance() = OnBoardingUnleashedPageThreeFragment()
    }
}
