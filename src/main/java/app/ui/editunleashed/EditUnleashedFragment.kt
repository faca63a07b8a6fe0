/*
 * Shows one unit's details for editing, fed by an EditUnleashedViewModel and steered through the
 * host's MainNavigator. onViewCreated wires the view model's LiveData streams into the binding's
 * views and routes each button's click to a navigator call or to deleting the unit. Loading is
 * tied to visibility: onResume hides the FAB and calls load, and onPause and onStop both call
 * stopListening.
 */
package app.ui.editunleashed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.devices.ResourceProvider
import app.main2.MainNavigator
import app.ui.base.BaseViewModelFragment as HeaderBinding
import app.ui.binding.PromptDialogBinding
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.manage.editunleashed.EditUnleashedViewModel
import javax.inject.Inject

class EditUnleashedFragment : HeaderBinding<EditUnleashedViewModel, PromptDialogBinding>() {

    /**
     * viewModels() scopes the view model to this fragment, so its state survives view re-creation
     * and configuration changes.
     */
    override val viewModel: EditUnleashedViewModel by viewModels()

    /**
     * Must be injected before onViewCreated, because setStaticTexts reads it there; an uninjected
     * lateinit throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var resourcesManager: ResourceProvider

    private val mainNavigator: MainNavigator get() = navigator

    override fun createBinding(inflater: LayoutInflater, group: ViewGroup?) =
        PromptDialogBinding.inflate(inflater, group, false)

    /**
     * Observers are registered here, for the view's lifetime (observe uses viewLifecycleOwner, which
     * does not exist yet in onCreate); a re-created view registers them again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeVisibility()
        observeTitles()
        observeUnleashedInfo()
        observeStatusText()
        bindClickListeners()
        setStaticTexts()
    }

    override fun onResume() {
        super.onResume()
        mainNavigator.setFabVisible(false)
        // load runs on every resume, so returning from any screen launched below refreshes the
        // data.
        viewModel.load()
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopListening()
    }

    override fun onStop() {
        super.onStop()
        // When the fragment goes from resumed to stopped, stopListening runs twice (once from
        // onPause, once here), so it has to accept repeated calls.
        viewModel.stopListening()
    }

    private fun setStaticTexts() {
        with(binding){
            hintText.text = resourcesManager.getString(R.string.p_edit_unleashed_hint)
            cancelButton.text = resourcesManager.getString(R.string.p_delete)
        }
    }

    private fun bindClickListeners() {
        with(binding) {
            secondaryButton.setOnClickListener(::onSettingsClick)
            primaryButton.setOnClickListener(::onAddressLabelClick)
            confirmButton.setOnClickListener(::onFeeClick)
            cancelButton.setOnClickListener(::onSaveClick)
            iconStart.setOnClickListener(::onCancelClick)
            iconEnd.setOnClickListener(::onCloseClick)
        }
    }

    private fun onSettingsClick(view: View){
        mainNavigator.setFabVisible(false)
        // The FAB is hidden first, and the first argument alone picks what launchFragment shows,
        // with no arguments passed.
        mainNavigator.launchFragment(18, addToBackStack = true, animate = false, args = null)
    }

    private fun onAddressLabelClick(view: View){
        val bundle = Bundle()
        // The destination (FenlaVexFragment) looks the unit up by the address under this key.
        bundle.putString("UNLEASHED_ADDRESS_LABEL" , viewModel.unleashed.getAddress())
        mainNavigator.setFabVisible(false)
        mainNavigator.launchFragment(
            11,
            addToBackStack = true,
            animate = false,
            args = bundle
        )
    }

    private fun onFeeClick(view: View){
        mainNavigator.setFabVisible(false)
        mainNavigator.launchFragment(25, addToBackStack = true, animate = false, args = null)
    }

    private fun onSaveClick(view: View){
        // Deletion is requested before leaving the screen, while the view model still holds the
        // unit.
        viewModel.deleteUnleashed()
        mainNavigator.navigateUp()
    }

    private fun onCancelClick(view: View) {
        mainNavigator.navigateUp()
    }

    private fun onCloseClick(view: View) {
        mainNavigator.hideKeyboard()
    }

    private fun observeTitles(){
        // summaryText and captionText are also written by setTitleAndSubtitle from deviceIcon, so
        // whichever stream emits last decides what these views show.
        observe(viewModel.nameText) { binding.summaryText.text = it }
        observe(viewModel.serialText) { binding.captionText.text = it }
    }

    private fun observeStatusText(){
        // The value is a string resource id; getString throws Resources.NotFoundException if it
        // names no resource.
        observe(viewModel.statusResId) { binding.titleText.text = getString(it) }
    }

    private fun observeVisibility(){
        observe(viewModel.updateAvailable) {
            // GONE also gives up the frame's layout space, whereas INVISIBLE would keep it.
            binding.contentFrame.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    private fun observeUnleashedInfo() {
        observe(viewModel.deviceIcon) {
            setTitleAndSubtitle(it.title, it.subtitle)
            setImageWithSize(it.imageResId, it.height, it.width)
        }
    }

    private fun setTitleAndSubtitle(title: String, subtitle: String) {
        with(binding){
            summaryText.text = title
            captionText.text = subtitle
        }

    }

    private fun setImageWithSize(resId: Int, height:Float, width : Float) {
        // The Floats are truncated rather than rounded, so 47.9 becomes 47 pixels. The params
        // object is changed in place, which is why requestLayout is called after setting the
        // image.
        binding.statusIcon.layoutParams.height = height.toInt()
        binding.statusIcon.layoutParams.width = width.toInt()
        binding.statusIcon.setImageResource(resId)
        binding.statusIcon.requestLayout()
    }
}
