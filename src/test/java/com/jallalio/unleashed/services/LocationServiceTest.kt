package com.jallalio.unleashed.services

import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import app.manage.SavedUnitScreens
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.ResourceKey.LocationKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * From the start: the connected stand-in unit reports GPS on with the phone's position only, so
 * LocationHandler starts LocationService, whose fixes reach the unit's position characteristic at
 * most once per the unit's interval (10 s by default).
 */
class LocationServiceTest : SavedUnitScreens() {

    private fun fix(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; longitude = 11.5; accuracy = 4f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /** The latitudes written to the unit's position characteristic (its position: identifier 1, latitude, longitude, altitude). */
    private val latitudes get() = unit.written.filter { it.first == unit.uuid(LocationKey.Position) && it.second[0] == 1.toByte() }
        .map { ByteBuffer.wrap(it.second, 1, 4).int / 1e7 }

    /** Waits (bounded, the clock standing) until [count] positions were written. */
    private fun awaitPositions(count: Int) = repeat(100) {
        if (latitudes.size < count) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
    }

    @Test
    fun aFixReachesTheUnitOncePerItsInterval() {
        start(0)
        // The phone runs the service the app starts and binds (Robolectric does neither itself).
        val service = Robolectric.buildService(LocationService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, LocationService::class.java),
            ComponentName(app, LocationService::class.java), service.get().onBind(Intent()))
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The unit reports its GPS mode (identifier 42; available, writeable; now and by default 0x12: on, the phone's position only).
        unit.notify(CameraSettingKey.GpsMode, byteArrayOf(42, 0xC0.toByte(), 0x12, 0x12, 1, 0x12))
        idle()
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)

        shadowOf(locationManager).simulateLocation(fix(48.1))
        awaitPositions(1)
        shadowOf(locationManager).simulateLocation(fix(48.2))   // at once: within the unit's 10 s
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        shadowOf(locationManager).simulateLocation(fix(48.3))
        awaitPositions(2)
        assertEquals(listOf(48.1, 48.3), latitudes)
    }
}
