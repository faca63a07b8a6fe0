/*
 * Declares what a main-screen host offers its screens: observable loading and search-visibility
 * state, sort-order hooks taking a KeyEventListener, fragment launching, navigating up, keyboard
 * and snackbar control, and primary or secondary actions.
 */
package app.main2

import android.os.Bundle
import androidx.lifecycle.LiveData
import app.devices.KeyEventListener
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity

interface MainNavigator {
    val loadingState: LiveData<Boolean>
    fun selectSortOrder(listener: KeyEventListener)
    fun setSortOrder(listener: KeyEventListener)
    fun setFabVisible(imageResourceId: Boolean)
    fun hideKeyboard()
    fun showSnackbar()
    /**
     * Only containerId and addToBackStack must be given; by default animate is true, args is null
     * and animationType is NONE.
     */
    fun launchFragment(containerId: Int, addToBackStack: Boolean,
                       animate: Boolean = true, args: Bundle? = null,
                       animationType: MainActivity.AnimationType = MainActivity.AnimationType.NONE)
    fun navigateUp()

    val searchVisible: LiveData<Boolean>
    val currentScreenName: String?
    fun setLoading(isLoading: Boolean)
    fun setControlsEnabled(enabled: Boolean)
    fun onPrimaryAction()
    fun onSecondaryAction()
}
