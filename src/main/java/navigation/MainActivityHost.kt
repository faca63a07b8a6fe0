package navigation

/**
 * The activity that hosts the add-unit screens (AddUnleashedActivity): DeviceSearchFragment and
 * CheckListFragment ask it to show another of its screens by name ("SEARCH", "CHECKLIST").
 * The host must also be an Activity; the fragments cast it to one to finish it.
 */
interface MainActivityHost {
    fun openScreen(screen: String)
}
