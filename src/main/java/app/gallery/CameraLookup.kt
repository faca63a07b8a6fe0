/*
 * Returns a camera label, or null when none arrives in time, by suspending on a continuation that
 * a child coroutine resumes through CameraTimeoutWait.
 */
package app.gallery

import app.unleashed.Unleashed
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CameraLookup(
    private val unleashed: Unleashed
) {
    suspend fun getCamera(): String? = coroutineScope {
        // coroutineScope lets launch start a child of this call, so cancelling getCamera also
        // cancels the polling child.
        suspendCancellableCoroutine { continuation: CancellableContinuation<String?> ->
            launch {
                CameraTimeoutWait(unleashed, continuation).run()
            }
        }
    }
}
