/*
 * Forwards the extras it was started with to MainActivity, adds EXTRAS_FORCE_FRAGMENT set to 18,
 * and then closes itself. If it is the root of its task, it starts MainActivity in a new task.
 * Otherwise it sends an in-process broadcast with the launchFragment action, which a receiver
 * already registered for that action can pick up.
 */
package com.jallalio.unleashed.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcaster
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import app.crashlytics.CrashlyticsManager
import javax.inject.Inject

class NotificationActivity : NotificationActivityBase() {
    @Inject
    lateinit var firebaseCrashlyticsManager: CrashlyticsManager

    override fun attachBaseContext(newBase: Context) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseCrashlyticsManager.log("NotificationActivity isTaskRoot: ${isTaskRoot()}")
        // check if current application has a stack
        if (isTaskRoot()) {
            // MainActivity is started fresh here. Because putExtra runs after putExtras, the value
            // 18 replaces any EXTRAS_FORCE_FRAGMENT the incoming intent carried.
            Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtras(intent)
                putExtra(
                    "EXTRAS_FORCE_FRAGMENT",
                    18
                )
                startActivity(this)
            }
        } else {
            // LocalBroadcastManager delivers only inside this process, to receivers registered
            // with it for this exact action string. Here too the 18 overrides any copied
            // EXTRAS_FORCE_FRAGMENT.
            Intent().apply {
                action = "com.jallalio.unleashed.presentation.ui.activities.main.MainActivity.launchFragment"
                putExtras(intent)
                putExtra(
                    "EXTRAS_FORCE_FRAGMENT",
                    18
                )

                LocalBroadcaster.getInstance(this@NotificationActivity).sendBroadcast(this)
            }
        }

        // Finishing in both branches keeps this activity from staying on screen or in the task.
        finish()
    }
}
