/*
 * Hosts one of three fragments in R.id.fragment_container, chosen by a string id in
 * launchFragment. Other code can also call launchFragment through the AddUnleashedActivityCallback
 * interface this activity implements. On creation the build flavor decides the first screen. Each
 * successful launch empties the back stack before replacing, so only one fragment is shown and
 * Back has no earlier screen to return to.
 */
package com.jallalio.unleashed.presentation.ui.activities

import app.ui.addunleashed.AddUnleashedFragment
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.CheckListFragment
import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.DeviceSearchFragment
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import app.logging.Logger
import app.gallery.ManagerRegistry
import app.main2.AddUnleashedActivityCallback as MainNavigator
import app.activity.ActivityProvider

class AddUnleashedActivity : AddUnleashedActivityBase(Lifecycle.State.RESUMED), MainNavigator {

    override lateinit var activityProvider: ActivityProvider

    override lateinit var managers: ManagerRegistry

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * An id outside the three known strings maps to null, so the call only logs and leaves the
     * current fragment in place; for example "SEARCH" yields a new DeviceSearchFragment.
     */
    override fun launchFragment(fragmentId: String) {
        Logger.info("launchFragment $fragmentId")
        val fragment = when (fragmentId) {
            "CHECKLIST" -> CheckListFragment()
            "ADD NEW" -> AddUnleashedFragment()
            "SEARCH" -> DeviceSearchFragment()
            else -> null
        }

        if (fragment != null) {
            // Popping immediately and repeatedly empties the back stack synchronously before the
            // replace runs, so no earlier screen can come back. The replace itself is not added to
            // the back stack.
            while (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStackImmediate()
            }

            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_unleashed)

        // A flavor of "unleashed" in any letter case opens the add screen; every other flavor
        // starts at device search.
        if (BuildConfig.FLAVOR.equals("unleashed", ignoreCase = true))
            launchFragment("ADD NEW")
        else
            launchFragment("SEARCH")
    }

    companion object
}
