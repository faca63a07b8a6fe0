/*
 * Shows a four-page introduction in a ViewPager, with four indicator images whose highlighted dot
 * follows the selected page. The activity is its own OnPageChangeListener, and only onPageSelected
 * acts: it passes the new position to updateIndicators. The inner PagerAdapter builds each page
 * fragment when the pager asks for it. Every onStart empties the unleasheds collection of the
 * injected UnleashedManager.
 */
package com.jallalio.unleashed.presentation.ui.activities

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed.OnBoardingUnleashedPageFourFragment
import com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed.OnBoardingUnleashedPageOneFragment
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import app.ui.binding.PagerScreenBinding
import app.gallery.ManagerRegistry
import onboardingunleashed.OnBoardingUnleashedPageThreeFragment
import onboardingunleashed.OnBoardingUnleashedPageTwoFragment
import app.activity.ActivityProvider
import app.devices.UnleashedManager
import javax.inject.Inject

class OnBoardingActivity : OnBoardingActivityBase(Lifecycle.State.RESUMED),
    ViewPager.OnPageChangeListener {
    override lateinit var activityProvider: ActivityProvider

    override lateinit var managers: ManagerRegistry

    @Inject
    lateinit var mainRepository: UnleashedManager

    private lateinit var binding: PagerScreenBinding
    /**
     * Built lazily because binding exists only after onCreate inflates it; reading views earlier
     * would throw UninitializedPropertyAccessException. The list order must match the page order,
     * since index i marks page i.
     */
    private val views by lazy {
        listOf(
            binding.imageOne,
            binding.imageTwo,
            binding.imageThree,
            binding.imageFour
        )
    }
    /**
     * Created with the support FragmentManager when the activity is constructed, then attached to
     * the pager in onCreate.
     */
    private val pagerAdapter = PagerAdapter(supportFragmentManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PagerScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.addOnPageChangeListener(this)
        // Lights the first dot at start, matching the page the pager opens on.
        updateIndicators(0)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Sets the navigation bar color. This takes effect together with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which is added just above.
        window.navigationBarColor = resources.getColor(R.color.white)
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
        // Runs on every start, including a return from another activity, so entries collected
        // before are dropped each time.
        mainRepository.unleasheds.clear()
    }

    /**
     * Sets each image to oval_on or oval_off. For position 2 the third image turns on and the
     * other three turn off; a position with no matching image leaves all four off.
     */
    private fun updateIndicators(position: Int) {
        for (i in this.views.indices) {
            this.views[i].setBackgroundResource(
                if (i == position) R.drawable.oval_on else R.drawable.oval_off
            )
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment reaches RESUMED;
     * neighbours the adapter keeps alive stop at STARTED.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            // Must stay equal to the number of images in views, or the dots no longer line up with
            // the pages.
            return 4
        }

        override fun getItem(position: Int): Fragment
        {
            // Positions 0 to 3 map to pages one to four. Any other value falls back to page one,
            // though getCount keeps the pager within 0 to 3.
            return when(position) {
                0 -> OnBoardingUnleashedPageOneFragment.newInstance()
                1 -> OnBoardingUnleashedPageTwoFragment.newInstance()
                2 -> OnBoardingUnleashedPageThreeFragment.newInstance()
                3 -> OnBoardingUnleashedPageFourFragment.newInstance()
                else -> OnBoardingUnleashedPageOneFragment.newInstance()
            }
        }
    }

}
