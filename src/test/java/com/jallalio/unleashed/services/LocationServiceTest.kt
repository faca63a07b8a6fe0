package com.jallalio.unleashed.services

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import app.camera.settings.ApplicationComponents
import com.jallalio.unleashed.App
import device.settings.DeviceGpsSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import timber.log.Timber
import java.util.concurrent.TimeUnit

/** J28: the phone's position, from LocationService through LocationHandler to the demo unit. */
@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents
    private val writes = arrayListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (message.startsWith("Wrote GPS data")) writes.add(message)
        }
    }

    @After
    fun uproot() = Timber.uproot(tree)

    private fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; longitude = 11.5; accuracy = 4f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun aFixReachesTheUnitOncePerItsInterval() {
        graph.managerInitializer.initialize()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        graph.unleashedManager.getProfiles()["VirtualDeviceAddress"] =
            DeviceGpsSettings(interval = 5000, isCameraOn = true, isLocationEnabled = true, isOnlyPhoneGps = true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Timber.plant(tree)
        Robolectric.buildService(LocationService::class.java, Intent().putExtra("location_interval", 5000))
            .create().startCommand(0, 1)

        shadowOf(locationManager).simulateLocation(fix(48.1))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        shadowOf(locationManager).simulateLocation(fix(48.2))   // within the unit's 5 s
        ShadowLooper.idleMainLooper()
        assertEquals(1, writes.size)

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        shadowOf(locationManager).simulateLocation(fix(48.3))   // 6 s after the first write
        ShadowLooper.idleMainLooper()
        assertEquals(2, writes.size)
    }
}
