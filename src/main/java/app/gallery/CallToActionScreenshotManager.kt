package app.gallery

import android.content.Context
import app.logging.Logger
import app.storage.FirebaseStorageManager
import java.io.File
import kotlinx.coroutines.CancellationException

/**
 * Keeps the call-to-action screenshots (the help pictures a CallToActionError names) in the
 * "screenshots" folder under the app's files dir. start() fetches the ones not yet held from
 * Firebase Storage; loadScreenshots() maps each held file by its name.
 */
class CallToActionScreenshotManager(
    private val context: Context,
    private val firebaseStorageManager: FirebaseStorageManager
) {
    private fun screenshotDir(): File = File(context.filesDir, "screenshots").apply { mkdirs() }

    suspend fun start() {
        try {
            val current = (screenshotDir().listFiles()?.toList() ?: emptyList())
            val downloaded = firebaseStorageManager.getLatestScreenshots(current, screenshotDir())
            Logger.debug("Call to action screenshots: ${current.size} held, ${downloaded.size} downloaded")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Offline or not found: the screenshots already held stay in use.
            Logger.warn("Call to action screenshots not updated: $e")
        }
    }

    fun loadScreenshots(): Map<String, File> =
        (screenshotDir().listFiles()?.toList() ?: emptyList()).associateBy { it.name }
}
