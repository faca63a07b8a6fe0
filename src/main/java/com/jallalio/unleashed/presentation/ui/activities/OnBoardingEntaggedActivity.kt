/*
 * Runs a nine-page onboarding pager built the same way as the four-page screen: a GalleryBinding
 * layout with nine indicator images, the activity listening for page changes, and an inner adapter
 * that creates the page fragments. Selecting a page moves the highlighted dot through
 * updateIndicators. Each onStart clears the unleasheds collection of the injected
 * UnleashedManager. Window flags and bar colors are left unchanged here.
 */
package com.jallalio.unleashed.presentation.ui.activities

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.jallalio.unleashed.R
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import app.ui.binding.GalleryBinding
import app.gallery.ManagerRegistry
import onboarding.OnboardingPageEightFragment
import onboarding.OnboardingPageFiveFragment
import onboarding.OnboardingPageFourFragment
import app.onboarding.OnboardingPageNineFragment
import onboarding.OnboardingPageOneFragment
import onboarding.OnboardingPageSevenFragment
import onboarding.OnboardingPageSixFragment
import onboarding.OnboardingPageThreeFragment
import onboarding.OnboardingPageTwoFragment
import app.activity.ActivityProvider
import app.devices.UnleashedManager
import javax.inject.Inject

class OnBoardingEntaggedActivity : OnBoardingEntaggedActivityBase(Lifecycle.State.RESUMED),
    ViewPager.OnPageChangeListener {
    override lateinit var activityProvider: ActivityProvider

    override lateinit var managers: ManagerRegistry

    @Inject
    lateinit var mainRepository: UnleashedManager

    private lateinit var binding: GalleryBinding
    /**
     * Lazy so binding is read only after onCreate assigns it. The nine entries are in page order,
     * so views[i] is the dot for page i.
     */
    private val views by lazy {
        listOf(
            binding.imageOne,
            binding.imageTwo,
            binding.imageThree,
            binding.imageFour,
            binding.imageFive,
            binding.imageSix,
            binding.imageSeven,
            binding.imageEight,
            binding.imageNine
        )
    }
    /**
     * Constructed together with the activity, before onCreate, using its support FragmentManager.
     */
    private val pagerAdapter = PagerAdapter(supportFragmentManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.pager.adapter = pagerAdapter
        binding.pager.addOnPageChangeListener(this)
        // Starts with the first dot lit, matching the opening page.
        updateIndicators(0)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        updateIndicators(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onStart() {
        super.onStart()
        // Repeated on every start, so returning to this screen also empties the collection.
        mainRepository.unleasheds.clear()
    }

    /**
     * For position 4 only the fifth image gets oval_on and the other eight get oval_off; a
     * position out of range lights none.
     */
    private fun updateIndicators(position: Int) {
        for (i in this.views.indices) {
            this.views[i].setBackgroundResource(
                if (i == position) R.drawable.oval_on else R.drawable.oval_off
            )
        }
    }

    /**
     * Only the current page's fragment is resumed; other fragments the adapter keeps stay at
     * STARTED.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            // Nine pages, matching the nine indicator images in views.
            return 9
        }

        override fun getItem(position: Int): Fragment {
            // Positions 0 to 8 map to pages one to nine in order; any other value falls back to
            // page one.
            return when(position) {
                0 -> OnboardingPageOneFragment.newInstance()
                1 -> OnboardingPageTwoFragment.newInstance()
                2 -> OnboardingPageThreeFragment.newInstance()
                3 -> OnboardingPageFourFragment.newInstance()
                4 -> OnboardingPageFiveFragment.newInstance()
                5 -> OnboardingPageSixFragment.newInstance()
                6 -> OnboardingPageSevenFragment.newInstance()
                7 -> OnboardingPageEightFragment.newInstance()
                8 -> OnboardingPageNineFragment()
                else -> OnboardingPageOneFragment.newInstance()
            }
        }
    }

}
