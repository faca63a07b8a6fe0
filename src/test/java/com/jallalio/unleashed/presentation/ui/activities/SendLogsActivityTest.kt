/*
 * Points the storage directory property at a fresh temp folder and checks that the SEND_LOG2
 * action resolves to SendLogsActivity. It then starts that activity with the action, clicks a view
 * by its fixed id and idles until the upload is done. The result must be exactly one .zip under
 * storage/androidLogs/CrashLogs and a finishing activity.
 */
package com.jallalio.unleashed.presentation.ui.activities

import android.content.Intent
import android.view.View
import com.jallalio.unleashed.App
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The send-logs dialog the crash handler opens by its action uploads the logs as a crash log. */
@RunWith(RobolectricTestRunner::class)
class SendLogsActivityTest {
    @Test
    fun theSendLog2ActionOpensTheDialogWhichUploadsToCrashLogs() {
        val app = RuntimeEnvironment.getApplication() as App
        val bucket = Files.createTempDirectory("firebase").toFile()
        System.setProperty("firebase.stub.dir", bucket.path)
        val intent = Intent("com.jallalio.SEND_LOG2")
        // resolveActivity looks through the declared intent filters, so this passes only if the
        // action is registered for this activity.
        assertEquals(SendLogsActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

        // setClass fixes the component while the intent keeps its SEND_LOG2 action.
        val dialog = Robolectric.buildActivity(SendLogsActivity::class.java, intent.setClass(app, SendLogsActivity::class.java)).setup().get()
        dialog.findViewById<View>(2131297124).performClick()
        // 30 rounds give 3 s of main-looper time and 1.5 s of real sleep for the upload to finish.
        repeat(30) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }

        // single() fails unless CrashLogs holds exactly one file.
        assertTrue(File(bucket, "storage/androidLogs/CrashLogs").listFiles()!!.single().name.endsWith(".zip"))
        assertTrue(dialog.isFinishing)
        System.clearProperty("firebase.stub.dir")
    }
}
