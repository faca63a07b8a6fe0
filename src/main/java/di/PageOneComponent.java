package di;

import com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed.OnBoardingUnleashedPageOneFragment;

/** Injects onboarding page one (its Hilt base asks its fragment component for this). */
public interface PageOneComponent {
    void injectPageOneFragment(OnBoardingUnleashedPageOneFragment fragment);
}
