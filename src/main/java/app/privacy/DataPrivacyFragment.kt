/*
 * Shows a fixed, styled privacy text in a scrolling screen and wires its two header icons to
 * navigation. onViewCreated starts loadDataPrivacyText, which builds the text off the main thread
 * by chaining appendStyled calls, and then binds the click listeners. appendStyled turns a
 * TextStyle into a typeface and size from the injected CameraSettingsProvider and lets its
 * appendStyledText add the string. The finished text is set on the main thread, and only if the
 * view binding still exists.
 */
package app.privacy

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.camera.settings.CameraSettingsProvider
import app.ui.binding.ScrollContentBinding
import app.ui.base.BaseBindingFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class DataPrivacyFragment : BaseBindingFragment<ScrollContentBinding>() {

    companion object {
        /**
         * Builds the fragment with no arguments; nothing is read from a Bundle.
         */
        fun newInstance(): DataPrivacyFragment {
            return DataPrivacyFragment()
        }
    }

    private enum class TextStyle {
        title,
        subtitle,
        text
    }

    /**
     * Filled by Hilt when the fragment attaches, before onViewCreated, and read by appendStyled
     * for typefaces and text styling.
     */
    @Inject
    lateinit var uiDataProvider: CameraSettingsProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadDataPrivacyText()
        bindClickListeners()
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ScrollContentBinding {
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        return ScrollContentBinding.inflate(inflater, container, false)
    }

    private fun appendStyled(
        builder: SpannableStringBuilder,
        stringResId: Int,
        style: TextStyle
    ): SpannableStringBuilder {
        // Reads the string through the fragment's resources, so the fragment must be attached
        // while the text is being built.
        var string = resources.getString(stringResId)

        // Size falls from title to subtitle to body text; the number is handed unchanged to
        // appendStyledText, which decides how it is applied.
        val (font, textSize) = when (style) {
            TextStyle.title -> {
                // Sets titles off from the preceding paragraph with a line break: for a
                // single-line resource, trimIndent drops the blank first and last lines and the
                // common indent, leaving a newline followed by the string.
                string = """
                
                ${string}
                """.trimIndent()
                uiDataProvider.bookTypeface to 18
            }
            TextStyle.subtitle -> uiDataProvider.bookTypeface to 16
            TextStyle.text -> uiDataProvider.regularTypeface to 14
        }
        // The caller keeps whatever builder comes back, so each call must be given the latest one.
        return uiDataProvider.appendStyledText(builder, string, font, textSize)
    }

    /**
     * Uses binding without a null check, so it must run while the view exists, as it does from
     * onViewCreated.
     */
    private fun bindClickListeners() {
        binding.leftIcon.setOnClickListener {
            navigator.navigateUp()
        }
        binding.rightIcon.setOnClickListener {
            navigator.hideKeyboard()
        }
    }

    private fun loadDataPrivacyText() {
        // Runs on Dispatchers.Default in lifecycleScope, so the many resource reads and span
        // appends stay off the main thread and the coroutine is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch(Dispatchers.Default) {
            // String resources of the privacy text, in display order
            var stringBuilder = SpannableStringBuilder("")
            // Each heading, a title or subtitle, is followed by the body text it introduces, so
            // reordering lines changes the displayed text; every result is reassigned because
            // appendStyled returns the builder to continue with.
            stringBuilder = appendStyled(stringBuilder, 2131886294, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886295, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886287, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886286, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886273, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886272, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886269, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886268, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886285, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886284, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886263, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886262, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886300, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886275, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886274, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886281, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886280, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886271, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886270, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886283, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886282, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886299, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886298, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886297, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886296, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886304, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886303, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886291, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886290, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886293, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886292, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886265, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886264, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886302, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886301, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886277, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886276, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886289, TextStyle.subtitle)
            stringBuilder = appendStyled(stringBuilder, 2131886288, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886267, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886266, TextStyle.text)
            stringBuilder = appendStyled(stringBuilder, 2131886261, TextStyle.title)
            stringBuilder = appendStyled(stringBuilder, 2131886260, TextStyle.text)
            // The view can be destroyed while the fragment lives on, so bindingOrNull is used and
            // the text is dropped if the view is gone.
            withContext(Dispatchers.Main) {
                bindingOrNull?.bodyText?.text = stringBuilder
            }
        }
    }
}
