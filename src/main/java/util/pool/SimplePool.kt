/*
 * Keeps released objects in a fixed-size array used as a stack. release pushes onto the top, and
 * acquire pops the most recently released object or returns null when the pool is empty. Releasing
 * an instance the pool already holds, compared by identity, throws. Releasing into a full pool
 * returns false and leaves the instance unpooled.
 */
package util.pool

import androidx.core.util.Pools.Pool

/**
 * Simple (non-synchronized) pool of objects.
 *
 * @param T The pooled type.
 */
open class SimplePool<T : Any>(maxPoolSize : Int) : Pool<T> {

    private val pool : Array<Any?>

    private var size = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxPoolSize)
    }

    private fun contains(element : T) : Boolean {
        for(i in 0 until size) {
            if(pool[i] === element) {
                return true
            }
        }

        return false
    }

    override fun release(instance : T) : Boolean {
        check(!contains(instance)) { "Already in the pool!" }

        if(size < pool.size) {
            pool[size] = instance
            size++
            return true
        }

        return false
    }

    override fun acquire() : T? {
        if(size > 0) {
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex]
            pool[lastPooledIndex] = null
            size--
            return instance as T
        }

        return null
    }
}
