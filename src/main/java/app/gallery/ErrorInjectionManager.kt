package app.gallery

import androidx.lifecycle.ViewModel
import app.settings2.ErrorCodeKey
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Source of in-app errors that ErrorInjector writes into containers: when a container of a given
 * type changes, every registered rule for that type (and for the injecting class or the screen's
 * view model class) names the containers that get an errorCode, or null to clear it.
 */
@Singleton
class ErrorInjectionManager @Inject constructor() {

    data class Injection(val resourceKeys: List<ResourceKey>, val errorCode: ErrorCodeKey?)

    /**
     * [target] null applies the rule to every injector; otherwise the injector or the view model
     * class must be a [target].
     */
    class Rule(
        val changedType: ResourceKey,
        val target: Class<*>?,
        val injection: (Unleashed) -> Injection?
    )

    private val rules = CopyOnWriteArrayList<Rule>()

    fun register(rule: Rule) {
        rules.add(rule)
    }

    fun unregister(rule: Rule) {
        rules.remove(rule)
    }

    fun errorsFor(
        unleashed: Unleashed,
        changedType: ResourceKey,
        injector: Class<*>,
        viewModelClass: Class<out ViewModel>
    ): List<Injection> =
        rules.filter { rule ->
            rule.changedType == changedType && (rule.target == null ||
                rule.target.isAssignableFrom(injector) || rule.target.isAssignableFrom(viewModelClass))
        }.mapNotNull { it.injection(unleashed) }
}
