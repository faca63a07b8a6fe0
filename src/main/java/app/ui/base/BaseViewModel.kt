/*
 * Abstract view model that fills in the ErrorInjector members. It uses the view model's own
 * coroutine scope, one mutex per instance, and the error mapper and injection manager passed to
 * the constructor. It reports a mode-specific view model class, chosen from the mode name that
 * updateModeName stores.
 */
package app.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.device.decode.ErrorMapper
import app.gallery.ErrorInjectionManager
import app.layout.ErrorInjector
import app.timelapse.TimelapseModeFragment
import bracketing.BracketingModeFragment
import fragments.AutoRampingModeFragment
import com.jallalio.unleashed.presentation.ui.fragments.main.autoramping.AutoRampingModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.bracketing.BracketingModeViewModel
import com.jallalio.unleashed.presentation.ui.fragments.main.intervalometer.TimelapseModeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

abstract class BaseViewModel(private val errorInjectionManager: ErrorInjectionManager,
                             protected val errorCodeMapper: ErrorMapper) : ViewModel(), ErrorInjector {

    /**
     * Compared against fragment class names, and null until updateModeName is called.
     */
    private var modeName : String? = null

    // View model class reported for the mode screen this view model is shown in
    private val modeClass by lazy {
        // For example, a modeName equal to BracketingModeFragment's class name yields
        // BracketingModeViewModel, while null or any unlisted name falls back to this instance's
        // runtime class.
        when (modeName) {
            TimelapseModeFragment::class.java.name -> TimelapseModeViewModel::class.java
            AutoRampingModeFragment::class.java.name -> AutoRampingModeViewModel::class.java
            BracketingModeFragment::class.java.name -> BracketingModeViewModel::class.java
            else -> this::class.java
        }
    }

    override val scope: CoroutineScope = viewModelScope

    override val mutex = Mutex()

    /**
     * Because modeClass is lazy, the first read fixes the result, so updateModeName must run
     * before then; later calls do not change it.
     */
    override val viewModelClass: Class<out ViewModel>
        get() = modeClass

    override val errorMapper: ErrorMapper = errorCodeMapper

    override val errorSource: ErrorInjectionManager = errorInjectionManager

    fun updateModeName(modeName: String?) {
        this.modeName = modeName
    }
}
