package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.camera.settings.ApplicationComponents
import dagger.hilt.internal.GeneratedComponentManager
import com.jallalio.unleashed.presentation.ui.fragments.manage.changeUnleashedSetting.UnleashedSettingsChangeViewModel

/**
 * Screen 26: the values of one unit or app setting of the unit-settings screen (25), as
 * UnleashedSettingsChangeViewModel lists them (the current value marked "*"). Tapping a value
 * selects it. The setting is named by its identifier in the arguments (newInstance).
 */
class SettingContainerFragment : Fragment() {

    val viewModel: UnleashedSettingsChangeViewModel by viewModels {
        // Built with its constructor arguments from the app's graph.
        ((requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as ApplicationComponents)
            .viewModelFactory(defaultViewModelProviderFactory)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The setting must be chosen before startListening (onStart) reads it.
        viewModel.selectSetting(requireArguments().getString(ARG_SETTING_IDENTIFIER)!!)
        val values = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, mutableListOf())
        (view as ListView).apply {
            adapter = values
            setOnItemClickListener { _, _, position, _ -> viewModel.onSettingSelected(position) }
        }
        viewModel.settingItemsLiveData.observe(viewLifecycleOwner) { items ->
            values.clear()
            values.addAll(items.orEmpty().filterNotNull().map { it.first })
        }
        viewModel.titleTextLiveData.observe(viewLifecycleOwner) { requireActivity().title = it }
    }

    override fun onStart() {
        super.onStart()
        viewModel.startListening()
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopListening()
    }

    companion object {
        const val ARG_SETTING_IDENTIFIER = "SETTING_IDENTIFIER"

        fun newInstance(identifier: String): SettingContainerFragment =
            SettingContainerFragment().apply { arguments = bundleOf(ARG_SETTING_IDENTIFIER to identifier) }
    }
}
