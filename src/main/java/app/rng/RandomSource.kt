package app.rng

import kotlin.random.Random

/**
 * A Kotlin [Random] that draws its bits from the Java [java.util.Random] that [random] returns.
 */
abstract class RandomSource : Random() {

    abstract val random: java.util.Random

    // Keeps the upper bitCount bits of a 32-bit draw (the better-distributed ones); 0 when
    // bitCount is 0.
    override fun nextBits(bitCount: Int): Int =
        random.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
