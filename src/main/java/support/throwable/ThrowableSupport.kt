/*
 * Calls Throwable.addSuppressed through a reflective lookup done once in a private object, so the
 * call does nothing when no such method exists. Also hands out a new StrategyImpl as a Random.
 */
package support.throwable

import strategy.StrategyImpl
import java.lang.reflect.Method
import kotlin.random.Random

open class ThrowableSupport {
    /**
     * The null-safe call skips the invoke when the lookup found no matching method.
     */
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): Random = StrategyImpl()

    // Resolved by reflection; null when the runtime has no such method.
    private object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" &&
                it.parameterTypes.singleOrNull() == Throwable::class.java
        }

        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }
}
