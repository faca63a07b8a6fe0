package injection;

import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.CheckListFragment;

/**
 * Entry point the fragment component offers CheckListFragmentBase to fill CheckListFragment's
 * fields (Hilt's generated injector for the fragment).
 */
public interface CheckListFragmentComponent {
    void injectCheckListFragment(CheckListFragment fragment);
}
