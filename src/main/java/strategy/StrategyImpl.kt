package strategy

import app.rng.RandomSource

/**
 * The random source ThrowableSupport hands out: one Java [java.util.Random] per thread, made on the
 * thread's first draw.
 */
class StrategyImpl : RandomSource() {

    private val perThread = object : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }

    override val random: java.util.Random
        get() = perThread.get()!!
}
