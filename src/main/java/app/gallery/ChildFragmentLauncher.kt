/*
 * Shows a fragment in a container of the parent fragment's child fragment manager, replacing what
 * is there, and can also wait for that child's fragment result under a request key. When the
 * result comes, onChildResult pops the back stack, clears the listener, removes the child and only
 * then hands the bundle to the caller. Instances come only from create.
 */
package app.gallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.clearFragmentResultListener
import app.logging.Logger

class ChildFragmentLauncher private constructor(
    private val parentFragment: Fragment,
    private val containerId: Int
) {
    fun showChild(childFragment: Fragment) {
        val transaction = parentFragment.childFragmentManager.beginTransaction()
        transaction.replace(containerId, childFragment)
        transaction.commit()
    }

    fun showChildWithResult(
        childFragment: Fragment, requestKey: String,
        onResult: ((Bundle) -> Unit)?
    ) {
        // The listener is registered before the transaction so a result set by the child is
        // delivered. With parentFragment as lifecycle owner, it is dropped when the parent is
        // destroyed.
        parentFragment.childFragmentManager.setFragmentResultListener(requestKey, parentFragment) { key, bundle ->
            onChildResult(requestKey, childFragment, onResult, key, bundle)

        }
        val transaction = parentFragment.childFragmentManager.beginTransaction()
        transaction.replace(containerId, childFragment)
        transaction.commit()
    }

    private fun onChildResult(
        requestKey: String,
        childFragment: Fragment,
        onResult: ((Bundle) -> Unit)?,
        key: String,
        bundle: Bundle
    ) {
        // A mismatched key is only logged; the cleanup and callback below run either way.
        if (key != requestKey) {
            Logger.debug("Got result from requestKey `$requestKey` with result key `$key`")
        }
            Logger.debug("Got the result here...")
            parentFragment.childFragmentManager.popBackStack()
            parentFragment.clearFragmentResultListener(requestKey)
            parentFragment.childFragmentManager.beginTransaction().remove(childFragment).commit()
            onResult?.invoke(bundle)


    }

    companion object {
        fun create(fragment: Fragment, containerId: Int) =
            ChildFragmentLauncher(fragment, containerId)
    }
}
