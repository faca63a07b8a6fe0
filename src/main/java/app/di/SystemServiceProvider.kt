/*
 * Fetches Android system services and the fused location client for a given Context.
 */
package app.di

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

/**
 * Provides system services and Google Play Services clients.
 */
object SystemServiceProvider {
    /**
     * A null from getSystemService, as on a device without Bluetooth, makes the cast throw.
     */
    fun getBluetoothManager(context: Context): BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    fun getNotificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun getLocationManager(context: Context): LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Unlike the other three, this client comes from Google Play Services rather than
     * getSystemService.
     */
    fun getFusedLocationClient(context: Context): FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
}
