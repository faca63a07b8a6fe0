package util.pool

/**
 * Synchronized version of SimplePool (good for use across multiple threads)
 *
 * @param T The pooled type.
 */
open class SynchronizedSimplePool<T : Any>(maxPoolSize : Int) : SimplePool<T>(maxPoolSize) {

    /**
     * A private lock, so outside code synchronizing on the pool never shares this monitor.
     */
    private val lock = Any()

    override fun release(instance : T) : Boolean {
        synchronized(lock) {
            // The duplicate check and the store run under one lock.
            return super.release(instance)
        }
    }

    override fun acquire() : T? {
        synchronized(lock) {
            return super.acquire()
        }
    }
}
