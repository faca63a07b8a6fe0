package app.velrovik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding

/**
 * Base of the job-list screen: inflates the subclass's binding for the view's lifetime and
 * observes the view model's LiveData while the view lives.
 */
abstract class BaseJobFragment<VIEWMODEL : ViewModel, BINDING : ViewBinding> : Fragment() {

    abstract val viewModel: VIEWMODEL

    private var binding: BINDING? = null

    /**
     * Valid between onCreateView and onDestroyView; throws outside them.
     */
    protected val B: BINDING get() = binding!!

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BINDING

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = createBinding(inflater, container)
        return B.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    protected fun <T> observe(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        liveData.observe(viewLifecycleOwner) { onChanged(it) }
    }
}
