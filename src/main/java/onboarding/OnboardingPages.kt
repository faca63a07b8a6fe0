/*
 * Shows eight onboarding pages, each a fragment that inflates the shared onboarding page layout
 * and puts one fixed string resource into it. The base class takes the string resource id in its
 * constructor and sets it once the view exists; each subclass only picks its string and offers a
 * newInstance factory.
 */
package onboarding

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jallalio.unleashed.R

/** An onboarding page that shows one text. */
abstract class OnboardingTextPageFragment(private val text: Int) : Fragment(R.layout.fragment_onboarding_page) {
    /**
     * The layout's root view must be a TextView, or the cast throws. text is a string resource id,
     * so setText looks the string up in the app's resources.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as TextView).setText(text)
    }
}

/**
 * Each page has a no-argument constructor and takes its text from the constructor rather than from
 * arguments, so the system can re-create it without extra state.
 */
class OnboardingPageOneFragment : OnboardingTextPageFragment(R.string.onboarding_page_one) {
    companion object {
        fun newInstance() = OnboardingPageOneFragment()
    }
}

class OnboardingPageTwoFragment : OnboardingTextPageFragment(R.string.onboarding_page_two) {
    companion object {
        fun newInstance() = OnboardingPageTwoFragment()
    }
}

class OnboardingPageThreeFragment : OnboardingTextPageFragment(R.string.onboarding_page_three) {
    companion object {
        fun newInstance() = OnboardingPageThreeFragment()
    }
}

class OnboardingPageFourFragment : OnboardingTextPageFragment(R.string.onboarding_page_four) {
    companion object {
        fun newInstance() = OnboardingPageFourFragment()
    }
}

class OnboardingPageFiveFragment : OnboardingTextPageFragment(R.string.onboarding_page_five) {
    companion object {
        fun newInstance() = OnboardingPageFiveFragment()
    }
}

class OnboardingPageSixFragment : OnboardingTextPageFragment(R.string.onboarding_page_six) {
    companion object {
        fun newInstance() = OnboardingPageSixFragment()
    }
}

class OnboardingPageSevenFragment : OnboardingTextPageFragment(R.string.onboarding_page_seven) {
    companion object {
        fun newInstance() = OnboardingPageSevenFragment()
    }
}

class OnboardingPageEightFragment : OnboardingTextPageFragment(R.string.onboarding_page_eight) {
    companion object {
        fun newInstance() = OnboardingPageEightFragment()
    }
}
