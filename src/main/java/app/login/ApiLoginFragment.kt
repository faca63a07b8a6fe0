/*
 * Shows a login form whose layout follows the state that ApiLoginViewModel publishes, and hands
 * the resulting auth token back to whoever opened the fragment. onViewCreated first passes the
 * AutoSignIn flag and the UserId argument to the view model. It then subscribes to the view
 * model's state, error, credentials and token streams, and finally wires up the submit button and
 * the editor action on notesEdit. Both of those inputs call onLogIn with the two text fields. Each
 * token emitted is posted as a fragment result, and the soft keyboard is hidden after each submit
 * attempt and when the view is destroyed.
 */
package app.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import app.camera.model.CameraIconGlyphs
import app.logging.Logger
import app.ui.base.BaseViewModelFragment
import app.ui.binding.ProjectInputBinding
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.apiLogin.ApiLoginViewModel

class ApiLoginFragment : BaseViewModelFragment<ApiLoginViewModel, ProjectInputBinding>() {

    /**
     * Created with viewModels(), so the view model is scoped to the fragment instance and survives
     * view recreation.
     */
    override val viewModel: ApiLoginViewModel by viewModels()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProjectInputBinding {
        // attachToParent is false because the fragment framework adds the returned root view to
        // the container itself.
        return ProjectInputBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first so the view model has the AutoSignIn flag and the user id before any observer
        // or listener is attached.
        startAutoSignIn()
        observeViewModel()
        setupListeners()
        setupAccountRow()
    }

    private fun setupAccountRow() {
        binding.projectRow.setLeadingIcon(CameraIconGlyphs.Symbol20xDownloadCloud.glyph)
        // Title of the account option row
        binding.projectRow.setItemTitle(getString(2131886782))
    }

    private fun observeViewModel() {
        observe(viewModel.loginState) { state ->
            applyState(state)
        }

        observe(viewModel.errorMessage) { errorMessage ->
            binding.statusText.text = errorMessage
        }

        // The emitted value is destructured into two components; the second one, the password,
        // goes into notesEdit.
        observe(viewModel.credentials) { (username, password) ->
            binding.nameEdit.setText(username)
            binding.notesEdit.setText(password)
        }

        observe(viewModel.authToken) { request ->
            Logger.info("Authenticated the user")
            // The request key and the bundle key are both ApiLoginRequest, so the receiving
            // listener must read the bundle with that same key.
            setFragmentResult(
                requestKey = "ApiLoginRequest",
                result = bundleOf("ApiLoginRequest" to request),
            )
        }
    }

    /**
     * Each branch sets all five view properties explicitly, so no state inherits visibility from
     * the previous one. ERROR differs from INITIAL_LOGIN only by showing statusText. LOADING keeps
     * the form visible but makes submit unclickable. AUTO_SIGN_IN leaves only the progress layout.
     * Any other state leaves the views unchanged.
     */
    private fun applyState(state: ApiLoginViewModel.LoginState) {
        when (state) {
            ApiLoginViewModel.LoginState.INITIAL_LOGIN -> {
                binding.submitButton.visibility = View.VISIBLE
                binding.nameEdit.visibility = View.VISIBLE
                binding.notesEdit.visibility = View.VISIBLE
                binding.statusText.visibility = View.GONE
                binding.progressLayout.visibility = View.GONE
                binding.submitButton.isClickable = true
                binding.nameEdit.isEnabled = true
            }

            ApiLoginViewModel.LoginState.LOADING -> {
                binding.submitButton.visibility = View.VISIBLE
                binding.nameEdit.visibility = View.VISIBLE
                binding.notesEdit.visibility = View.VISIBLE
                binding.statusText.visibility = View.GONE
                binding.progressLayout.visibility = View.VISIBLE
                binding.submitButton.isClickable = false
                binding.nameEdit.isEnabled = true
            }

            ApiLoginViewModel.LoginState.AUTO_SIGN_IN -> {
                binding.submitButton.visibility = View.GONE
                binding.nameEdit.visibility = View.GONE
                binding.notesEdit.visibility = View.GONE
                binding.statusText.visibility = View.GONE
                binding.progressLayout.visibility = View.VISIBLE
                binding.submitButton.isClickable = false
                binding.nameEdit.isEnabled = false
            }

            ApiLoginViewModel.LoginState.ERROR -> {
                binding.submitButton.visibility = View.VISIBLE
                binding.nameEdit.visibility = View.VISIBLE
                binding.notesEdit.visibility = View.VISIBLE
                binding.statusText.visibility = View.VISIBLE
                binding.progressLayout.visibility = View.GONE
                binding.submitButton.isClickable = true
                binding.nameEdit.isEnabled = true
            }

            else -> Unit
        }
    }

    private fun startAutoSignIn() {
        // requireArguments throws if no arguments were set. A missing AutoSignIn key reads as
        // false, and a missing UserId key reads as null.
        val autoSignIn = requireArguments().getBoolean("AutoSignIn")
        val params = requireArguments().getString("UserId")
        viewModel.passArguments(autoSignIn, params)
    }

    private fun setupListeners() {
        binding.submitButton.setOnClickListener { submitLogin(it) }

        binding.notesEdit.setOnEditorActionListener { textView, actionId, keyEvent ->
            onEditorAction(textView, actionId, keyEvent)
        }
    }

    /**
     * Sends the same request as the GO editor action; the clicked View is ignored.
     */
    private fun submitLogin(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.onLogIn(
            userName = binding.nameEdit.text.toString(),
            password = binding.notesEdit.text.toString(),
        )
        hideSoftInput()
    }

    private fun onEditorAction(
        @Suppress("UNUSED_PARAMETER") textView: TextView,
        actionId: Int,
        @Suppress("UNUSED_PARAMETER") keyEvent: KeyEvent?,
    ): Boolean {
        // Only IME_ACTION_GO triggers a login and returns true to consume the action. Other
        // actions return false so the system handles them, yet the keyboard is still hidden for
        // every action because also runs after either branch.
        return when (actionId) {
            EditorInfo.IME_ACTION_GO -> {
                viewModel.onLogIn(
                    userName = binding.nameEdit.text.toString(),
                    password = binding.notesEdit.text.toString(),
                )
                true
            }

            else -> false
        }.also {
            hideSoftInput()
        }
    }

    override fun onDestroyView() {
        // Called before super.onDestroyView, while the fragment's view still exists.
        hideSoftInput()
        super.onDestroyView()
    }

    companion object
}
