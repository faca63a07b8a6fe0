package app.random

import app.rng.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * A RandomSource implementation that returns [ThreadLocalRandom].
 */
class ThreadLocalRandomSource : RandomSource() {

    /**
     * Returns [ThreadLocalRandom].
     */
    override val random: Random
        get() = ThreadLocalRandom.current()

}
