package app.main2

import navigation.MainActivityHost

/**
 * The add-unit activity (AddUnleashedActivity) as its screens see it: it shows one of its screens
 * by name ("ADD NEW", "SEARCH", "CHECKLIST"), emptying its back stack first. AddUnleashedFragment
 * asks through navigateTo, DeviceSearchFragment and CheckListFragment through
 * MainActivityHost.openScreen; both end in launchFragment.
 */
interface AddUnleashedActivityCallback : MainActivityHost {
    fun launchFragment(fragmentId: String)

    fun navigateTo(screen: String) = launchFragment(screen)

    override fun openScreen(screen: String) = launchFragment(screen)
}
