/*
 * Runs CameraInfoPoller for at most ten seconds, then resumes the given continuation with the
 * label, or with null if time ran out.
 */
package app.gallery

import app.unleashed.Unleashed
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

class CameraTimeoutWait(
    private val unleashed: Unleashed,
    private val continuation: CancellableContinuation<String?>
) {
    suspend fun run() {
        val label = withTimeoutOrNull(10.seconds) {
            CameraInfoPoller(unleashed).poll()
        }
        continuation.resumeWith(Result.success(label))
    }
}
