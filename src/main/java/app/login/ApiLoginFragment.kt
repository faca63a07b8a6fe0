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
import app.ui.binding.ProjectInputBinding
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.apiLogin.ApiLoginViewModel

class ApiLoginFragment : BaseViewModelFragment<ApiLoginViewModel, ProjectInputBinding>() {

    /**
     * Scoped to this fragment, so the state lives only as long as the fragment.
     */
    val viewModel: ApiLoginViewModel by viewModels()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ProjectInputBinding {
        return ProjectInputBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startAutoSignIn()
        observeViewModel()
        setupListeners()
        setupAccountRow()
    }

    private fun setupAccountRow() {
        binding.projectRow.leadingIcon = CameraIconGlyphs.Symbol20xDownloadCloud.glyph
        // Title of the account option row
        binding.projectRow.itemTitle = getString(2131886782)
    }

    private fun observeViewModel() {
        observe(viewModel.loginState()) { state ->
            applyState(state)
        }

        observe(viewModel.errorMessage()) { errorMessage ->
            binding.errorExplanation.text = errorMessage
        }

        // Emissions overwrite whatever the user has typed in both fields.
        observe(viewModel.userFields()) { (username, password) ->
            binding.username.setText(username)
            binding.password.setText(password)
        }

        observe(viewModel.loginSuccess()) { request ->
            Logger.info("Authenticated the user")
            // The same string is used as request key and bundle key, so the listener must read the
            // result under "ApiLoginRequest" for both.
            setFragmentResult(
                requestKey = "ApiLoginRequest",
                result = bundleOf("ApiLoginRequest" to request),
            )
        }
    }

    private fun applyState(state: ApiLoginViewModel.LoginState) {
        // Every branch writes the same seven view properties, so each state fully replaces the
        // previous one whatever it was. LOADING keeps the fields visible but blocks the button,
        // while AUTO_SIGN_IN hides the entry form entirely.
        when (state) {
            ApiLoginViewModel.LoginState.INITIAL_LOGIN -> {
                binding.loginButton.visibility = View.VISIBLE
                binding.username.visibility = View.VISIBLE
                binding.password.visibility = View.VISIBLE
                binding.errorExplanation.visibility = View.GONE
                binding.loadingContainerLayout.visibility = View.GONE
                binding.loginButton.isClickable = true
                binding.username.isEnabled = true
            }

            ApiLoginViewModel.LoginState.LOADING -> {
                binding.loginButton.visibility = View.VISIBLE
                binding.username.visibility = View.VISIBLE
                binding.password.visibility = View.VISIBLE
                binding.errorExplanation.visibility = View.GONE
                binding.loadingContainerLayout.visibility = View.VISIBLE
                binding.loginButton.isClickable = false
                binding.username.isEnabled = true
            }

            ApiLoginViewModel.LoginState.AUTO_SIGN_IN -> {
                binding.loginButton.visibility = View.GONE
                binding.username.visibility = View.GONE
                binding.password.visibility = View.GONE
                binding.errorExplanation.visibility = View.GONE
                binding.loadingContainerLayout.visibility = View.VISIBLE
                binding.loginButton.isClickable = false
                binding.username.isEnabled = false
            }

            ApiLoginViewModel.LoginState.ERROR -> {
                binding.loginButton.visibility = View.VISIBLE
                binding.username.visibility = View.VISIBLE
                binding.password.visibility = View.VISIBLE
                binding.errorExplanation.visibility = View.VISIBLE
                binding.loadingContainerLayout.visibility = View.GONE
                binding.loginButton.isClickable = true
                binding.username.isEnabled = true
            }

            else -> Unit
        }
    }

    private fun startAutoSignIn() {
        // requireArguments() throws if the fragment was created without arguments. A missing key
        // gives false here and null on the next line.
        val autoSignIn = requireArguments().getBoolean("AutoSignIn")
        val params = requireArguments().getString("AutoSignIn")
        viewModel.autoSignIn(autoSignIn, params)
    }

    private fun setupListeners() {
        binding.loginButton.setOnClickListener { submitLogin(it) }

        binding.password.setOnEditorActionListener { textView, actionId, keyEvent ->
            onEditorAction(textView, actionId, keyEvent)
        }
    }

    /**
     * The clicked view is ignored; the current field text is sent as typed.
     */
    private fun submitLogin(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.login(
            username = binding.username.text.toString(),
            password = binding.password.text.toString(),
        )
        hideKeyboard()
    }

    private fun onEditorAction(
        @Suppress("UNUSED_PARAMETER") textView: TextView,
        actionId: Int,
        @Suppress("UNUSED_PARAMETER") keyEvent: KeyEvent?,
    ): Boolean {
        // Only IME_ACTION_GO submits and reports the action as consumed; any other action returns
        // false so the default handling still runs, but the keyboard is hidden in every case.
        return when (actionId) {
            EditorInfo.IME_ACTION_GO -> {
                viewModel.login(
                    username = binding.username.text.toString(),
                    password = binding.password.text.toString(),
                )
                true
            }

            else -> false
        }.also {
            hideKeyboard()
        }
    }

    override fun onDestroyView() {
        // Called before super so it runs while the view still exists.
        hideKeyboard()
        super.onDestroyView()
    }

    companion object
}
