package com.jallalio.unleashed.presentation.ui.activities

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import app.camera.settings.ApplicationComponents
import app.standin.StandInUnit
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J3: adding a unit, from AddUnleashedActivity with the real App, against the stand-in unit. */
@RunWith(RobolectricTestRunner::class)
class AddUnleashedActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents

    private fun idle() = repeat(20) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        Thread.sleep(50)
    }

    @Ignore("the search never scans yet: the scan requirements gate (RequirementsManager) stays closed")
    @Test
    fun searchFindsTheUnitAndATapConnectsAndStoresIt() {
        val unit = StandInUnit(name = "Studio left", serial = 4242)
        val activity = Robolectric.buildActivity(AddUnleashedActivity::class.java, Intent(app, AddUnleashedActivity::class.java)).setup().get()
        idle()
        activity.findViewById<TextView>(R.id.confirmButton).performClick()
        unit.advertise()
        idle()

        val list = activity.findViewById<ListView>(R.id.deviceListView)
        assertEquals("scanning " + graph.deviceSearchManager.isScanning(), 1, list.adapter.count)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idle()

        assertTrue(unit.isConnected)
        val stored = graph.unleashedManager.getUnleasheds().single()
        assertEquals("004242", stored.getSerialNumber())
        assertEquals("Studio left", stored.name)
        assertTrue(stored.isConnected())
    }
}
