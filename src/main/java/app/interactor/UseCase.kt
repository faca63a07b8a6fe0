/*
 * Base for background work: execute marks the instance running and passes the instance itself to
 * the thread executor, and subclasses supply the work in doWork.
 */
package app.interactor

import app.thread.MainThread
import app.thread.ThreadExecutor
import kotlin.jvm.Volatile

abstract class UseCase constructor(
        private var threadExecutor: ThreadExecutor,
        private var mainThread: MainThread) {

    @Volatile private var disposed:Boolean = false
    @Volatile private var running:Boolean = false

    abstract fun doWork()

    open fun execute() {
        running = true
        this.threadExecutor.execute(this)
    }

    fun cancel() {
        running = false
        disposed = false
    }
}
