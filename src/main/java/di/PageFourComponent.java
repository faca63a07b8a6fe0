package di;

import com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed.OnBoardingUnleashedPageFourFragment;

/** Injects onboarding page four (its Hilt base asks its fragment component for this). */
public interface PageFourComponent {
    void injectPageFourFragment(OnBoardingUnleashedPageFourFragment fragment);
}
