/*
 * Keeps a phone location service running while connected cameras want GPS, and forwards the fixes
 * passed to onLocationChanged to those cameras. Camera containers arrive through onContainerAdded
 * and update the per-address profile map held by mainRepository. Every such change funnels into
 * recalculateUpdates, which decides whether to start the service, change its interval or stop it.
 * Starting the service depends on requirementsFulfilled, which is set only from outside or by the
 * flow collected in observeRequirements; until it is true, the start paths launch that observer
 * instead. Connection callbacks drive reconnect attempts and profile cleanup, and writes to each
 * camera are throttled by its profile interval.
 */
package device.settings

import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import app.camera.settings.EpochTimestamp
import app.camera3.CameraControlContainer
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.camera3.RequestNewPositionContainer
import app.devices.UnleashedManager
import app.gallery.BleRequestManager
import app.gallery.RequirementsManager
import app.search.DeviceSearchManager
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import app.unleashed.VirtualCameraController
import bluetooth.ConnectionState
import com.jallalio.unleashed.App
import com.jallalio.unleashed.services.LocationService
import com.jallalio.unleashed.services.LocationService.ConnectionStatus
import com.jallalio.unleashed.services.LocationService.TrackingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import table.EncodingTableManager
import app.util.CountdownTimer
import timber.log.Timber

/**
 * Registers itself as a callback on every enabled device at construction, and as a list listener
 * so that devices added or removed later are registered or dropped.
 */
class LocationHandler(
  private val context: Context,
  private val mainRepository: UnleashedManager,
  private val tableManager: EncodingTableManager,
  private val deviceSearchManager: DeviceSearchManager,
  private val requirementsManager: RequirementsManager
) :
  UnleashedCallback,
  UnleashedManager.UnleashedListListener {
  
  private var locationService: LocationService? = null
  /**
   * Tracks whether serviceConnection is currently bound; stopLocationUpdates and
   * onActivityDestroyed unbind only while it is true.
   */
  private var isBound: Boolean = false
  /**
   * Changed only through setBackgroundEnabled; recalculateUpdates reads it to skip a restart when
   * the interval has not changed.
   */
  private var backgroundEnabled: Boolean = false
  /**
   * Holds the running requirements collector; observeRequirements launches a new one only when
   * none is active.
   */
  private var requirementsJob: Job? = null
  private var requirementsFulfilled = false
  private var activityStarted = false
  private var reconnectJob: Job? = null
  
  /**
   * Smallest interval across all profiles, where Int.MAX_VALUE means no profile has one; the
   * previous value is compared with the new one to detect a change.
   */
  private var minInterval = Integer.MAX_VALUE
  private val listeners: ArrayList<LocationListener> = arrayListOf()
  /**
   * Last tracking state, replayed to each listener when it is added.
   */
  private var locationStatus = TrackingState.Inactive
  /**
   * Elapsed-realtime time of the last write per device address; a missing entry means the next fix
   * is written at once.
   */
  private val lastWriteTimes = hashMapOf<String, Long>()
  /**
   * Devices gathered across disconnects; profiles of those still disconnected are removed when the
   * reconnect job ends.
   */
  private val reconnectingUnleasheds = arrayListOf<Unleashed>()
  
  /**
   * Fills locationService from the local binder; binding happens only in startLocationService
   * while the app is resumed.
   */
  private val serviceConnection = object : ServiceConnection {
    override fun onBindingDied(name: ComponentName) {
      locationService = null
      isBound = false
    }
    
    override fun onServiceConnected(className: ComponentName, service: IBinder) {
      val binder = service as LocationService.LocalBinder
      locationService = binder.getService()
      isBound = true
    }
    
    override fun onServiceDisconnected(arg0: ComponentName) {
      locationService = null
      isBound = false
    }
  }
  
  private
  /**
   * Started when location is wanted but no camera is on; when it finishes, everything is stopped,
   * unless recalculateUpdates cancels it first because a camera came back on.
   */
  val cameraOffTimer = CountdownTimer(900000L) {
    Timber.d("cameraTurnedOffTimer.onFinish")
    stopLocationUpdates()
  }
  
  /**
   * Unbinds without stopping the service, so the service can keep running unbound after the
   * activity is gone.
   */
  fun onActivityDestroyed() {
    Timber.d("activityDestroyed isBound %s", isBound)
    if (isBound) {
      context.unbindService(serviceConnection)
      isBound = false
    }
  }
  
  /**
   * Existing enabled devices get the callback first; the list listener then covers later changes.
   */
  init {
    registerUnleashedListeners()
    mainRepository.addListener(this)
  }
  
  /**
   * Branches in priority order: no location wanted, then no camera on, then no interval, then run.
   * Example: profiles with intervals 1000 and 5000, location enabled and one camera on give
   * minInterval 1000; if backgroundEnabled is true and the previous value was also 1000, nothing
   * restarts. isBackup is the negation of isOnlyPhoneGps, so any phone-only profile selects
   * interval mode.
   */
  private fun recalculateUpdates() {
    val lastInterval = minInterval
    Timber.w("unleasGpsSettings -> " + mainRepository.getProfiles())
    val isCameraOn = mainRepository.getProfiles().any { it.value.isCameraOn }
    val isLocationEnabled = mainRepository.getProfiles().any { it.value.isLocationEnabled }
    val isOnlyPhoneGps = mainRepository.getProfiles().any { it.value.isOnlyPhoneGps }
    // An empty profile map yields Int.MAX_VALUE here.
    minInterval = mainRepository.getProfiles().minByOrNull { it.value.interval }?.value?.interval ?: Int.MAX_VALUE
    if(!isLocationEnabled) {
      Timber.d("No locations enabled")
      stopLocationUpdates()
    } else if(!isCameraOn) {
      Timber.d("All cameras off")
      // Starting the timer only when it is not running means the countdown is measured from the
      // first time all cameras were off.
      if(!cameraOffTimer.isRunning()) {
        Timber.d("Starting cameraTurnedOffTimer")
        cameraOffTimer.start()
      }
      locationService?.updateConnectionStatus(ConnectionStatus.WaitingForCameras)
    } else if (minInterval == Integer.MAX_VALUE) {
      Timber.d("No interval set")
      if (backgroundEnabled) {
        stopLocationUpdates()
      }
    } else {
      cameraOffTimer.cancel()
      if (!backgroundEnabled || lastInterval != minInterval)
        startLocationUpdates(minInterval, !isOnlyPhoneGps)
    }
  }
  
  private fun observeRequirements() {
    // The condition is true when the job is null or finished, so two collectors never run at once.
    if (requirementsJob?.isActive != true) {
      requirementsJob?.cancel()
      requirementsJob = GlobalScope.launch(Dispatchers.Main) {
        // Each emission is a triple of GPS active, BLE state and background permission; all three
        // must hold, or updates are stopped.
        requirementsManager.askRequirementsForGPS(true).collect {
          val isGpsActive = it.first
          val isBleAllowed = it.second == BleRequestManager.BleEnableState.ALREADY_ENABLED
          val isBackgroundEnabled = it.third
          if (isGpsActive && isBackgroundEnabled && isBleAllowed) {
            setRequirementsFulfilled(true)
            // Only addresses with a known device that is not connected are kept; unknown addresses
            // are skipped.
            val disconnectedIds = mainRepository.getProfiles().filterKeys {
              val unleashed = mainRepository.findUnleashedByAddress(it)
              unleashed != null && unleashed.isConnected() == false
            }
            if (disconnectedIds.isNotEmpty()) {
              deviceSearchManager.startDiscovery(5)
            }
            for (id in disconnectedIds.keys) {
              mainRepository.findUnleashedByAddress(id)?.connectTo(false)
            }
            recalculateUpdates()
          } else {
            setRequirementsFulfilled(false)
            stopLocationUpdates()
          }
        }
      }
    }
  }
  
  /**
   * Control index 0 means off and any other index means on. On power-up the device is asked to
   * refresh GpsMode and GpsInterval. The profile is updated only if one already exists, but
   * recalculation runs either way.
   */
  private fun onPowerChanged(unleashed: Unleashed, container: CameraControlContainer) {
    val gpsSettings = mainRepository.getProfiles()[unleashed.getAddress()]
    when (container.type) {
      ResourceKey.CameraControlKey.Power -> {
        val isCameraOn = container.index != 0
        if (isCameraOn) {
          unleashed.onContainerUpdated(ResourceKey.CameraSettingKey.GpsMode)
          unleashed.onContainerUpdated(ResourceKey.CameraSettingKey.GpsInterval)
        }
        gpsSettings?.let {
          mainRepository.getProfiles()[unleashed.getAddress()] = gpsSettings.copy(
            isCameraOn = isCameraOn
          )
        }
        recalculateUpdates()
      }
      else -> {}
    }
  }
  
  private fun onGpsSettingChanged(unleashed: Unleashed, container: CameraSettingContainer) {
    val gpsSettings = mainRepository.getProfiles()[unleashed.getAddress()]
    when (container.type) {
      ResourceKey.CameraSettingKey.GpsMode -> {
        val value = container.currentValue.valueCode
        // A value code of 0xFF leaves the profile untouched and skips recalculation.
        if (value == 0xFF) return
        // High nibble 0x10 or 0x30 enables location, 0x10 means phone GPS only
        val isLocationEnabled = (value and 0xF0) == 0x10 || (value and 0xF0) == 0x30
        val isOnlyPhone = (value and 0xF0) == 0x10
        // For example, 0x35 masks to 0x30, so location is enabled but not phone-only; 0x12 gives
        // enabled and phone-only; 0x20 gives disabled. A missing profile is created with
        // DeviceGpsSettings defaults, and the camera is marked on in both cases.
        val value2 = gpsSettings?.copy(
          isCameraOn = true,
          isLocationEnabled = isLocationEnabled,
          isOnlyPhoneGps = isOnlyPhone
        ) ?: DeviceGpsSettings(
          isCameraOn = true,
          isLocationEnabled = isLocationEnabled,
          isOnlyPhoneGps = isOnlyPhone
        )
        mainRepository.getProfiles()[unleashed.getAddress()] = value2
        recalculateUpdates()
      }
      ResourceKey.CameraSettingKey.GpsInterval -> {
        // Codes of 0xFF and above leave the profile untouched and skip recalculation.
        if (container.currentValue.valueCode >= 0xFF) return
        // The table value is scaled by 1000 and truncated, so 2.5 becomes 2500. When the table has
        // no value, only an error is logged, but recalculation still runs.
        val value = tableManager.getFloatValueForType(
          container.type,
          container.currentValue.valueCode
        )?.let {
          val value2 = gpsSettings?.copy(
            interval = (it.toFloat() * 1000).toInt()
          ) ?: DeviceGpsSettings(
            interval = (it.toFloat() * 1000).toInt()
          )
          mainRepository.getProfiles()[unleashed.getAddress()] = value2
        } ?: Timber.e("There is a null numeric value in Json ${container.type} - ${container.currentValue.valueCode}")
        recalculateUpdates()
      }
      else -> {
      }
    }
  }
  
  /**
   * With a service present, the request goes straight to it. Without one, the request either only
   * starts requirement observation and is not retried, or starts the service with the
   * single_location extra.
   */
  private fun requestSingleLocation() {
    Timber.d("GPS request")
    if (locationService != null) {
      locationService?.requestSingleLocation()
    } else {
      if (!requirementsFulfilled) {
        observeRequirements()
      } else {
        val intent = Intent(context, LocationService::class.java)
        intent.putExtra("single_location", true)
        startLocationService(intent)
      }
    }
  }
  
  override fun onUnleashedListChanged(unleashed: Unleashed, removed: Boolean) {
    // When the device was removed or is inactive, its callback is dropped and it is handled as
    // disconnected. Otherwise it is registered.
    if (removed || unleashed.isActive() == false) {
      unleashed.removeCallback(this)
      onStateChanged(unleashed, ConnectionState.DISCONNECTED)
    } else {
      unleashed.addCallback(this)
    }
  }
  
  /**
   * Devices without GPS support are ignored for every state.
   */
  override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
    if(!unleashed.supportsGps()) return
    when (connectionState) {
      ConnectionState.CONNECTED -> {
        // The reconnect job is cancelled only when no device with a profile is still disconnected.
        val anyDisconnected = mainRepository.getProfiles().any {
          val unleashed = mainRepository.findUnleashedByAddress(it.key)
          unleashed != null && unleashed.isConnected() == false
        }
        if (anyDisconnected == false) {
          reconnectJob?.cancel()
        }
        if (mainRepository.getProfiles().containsKey(unleashed.getAddress())) {
          recalculateUpdates()
        }
      }
      else -> {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = manager.adapter
        // When an adapter exists but is disabled, the method returns before any cleanup or
        // reconnect; a null adapter does not return here.
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled) return
        val anyConnected = mainRepository.getEnabledUnleasheds().any { it.isActive() && it.isConnected() }
        // If no enabled device is both active and connected: in the foreground the profile is
        // dropped and the service fully stopped; in the background only updates pause, so the
        // service stays for a reconnect.
        if (anyConnected == false) {
          if (App.isResumed()) {
            mainRepository.getProfiles().remove(unleashed.getAddress())
            stopLocationUpdates()
          } else {
            locationService?.stopLocationUpdates()
          }
        }
        // Reconnects are attempted only in the background and only for the DISCONNECTED state.
        if (!App.isResumed() && connectionState == ConnectionState.DISCONNECTED) {
          startReconnectJob(unleashed)
        }
      }
    }
  }
  
  /**
   * Each call appends the device and replaces any previous job, so only one job runs at a time.
   * The loop makes up to 10 passes with a 10000 ms delay after each pass; a pass does nothing and
   * has no delay when locationService is null. Afterwards the status becomes ConnectionLost and
   * the profiles of devices still disconnected are removed.
   */
  private fun startReconnectJob(unleashed: Unleashed) {
    reconnectingUnleasheds.add(unleashed)
    reconnectJob?.cancel()
    reconnectJob = GlobalScope.launch(Dispatchers.Main) {
      repeat(10) {
        locationService?.let {
          locationService?.updateConnectionStatus(ConnectionStatus.TryingReconnect)
          val disconnectedIds = mainRepository.getProfiles().filterKeys {
            val unleashed = mainRepository.findUnleashedByAddress(it)
            unleashed != null && unleashed.isConnected() == false
          }
          if(disconnectedIds.isNotEmpty()) {
            deviceSearchManager.startDiscovery(10)
          }
          for(id in disconnectedIds.keys) {
            mainRepository.findUnleashedByAddress(id)?.connectTo(false)
          }
          delay(10000L)
        }
      }
      locationService?.updateConnectionStatus(ConnectionStatus.ConnectionLost)
      reconnectingUnleasheds.forEach {
        if(!it.isConnected()) {
          mainRepository.getProfiles().remove(it.getAddress())
        }
      }
      reconnectingUnleasheds.clear()
    }
  }
  
  /**
   * Virtual cameras are ignored; other container types fall through without action.
   */
  override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
    if (unleashed is VirtualCameraController) return
    when (cameraContainer) {
      is CameraSettingContainer -> {
        onGpsSettingChanged(unleashed, cameraContainer)
      }
      is RequestNewPositionContainer -> {
        requestSingleLocation()
      }
      is CameraControlContainer -> {
        onPowerChanged(unleashed, cameraContainer)
      }
    }
  }
  
  fun setRequirementsFulfilled(requirementsFulfilled: Boolean) {
    this.requirementsFulfilled = requirementsFulfilled
  }
  
  fun addLocationListener(listener: LocationListener) {
    listeners.add(listener)
    listener.onStatusChanged(locationStatus)
  }
  
  fun removeLocationListener(listener: LocationListener) {
    listeners.remove(listener)
  }
  
  /**
   * Listeners are notified even when the state is unchanged; only the log depends on a change.
   */
  fun onLocationStatusChanged(trackingState: TrackingState) {
    if (locationStatus != trackingState)
      Timber.d("onLocationStatusChanged %s", trackingState.toString())
    locationStatus = trackingState
    for (listener in listeners) {
      listener.onStatusChanged(locationStatus)
    }
    when (trackingState) {
      LocationService.TrackingState.Starting -> {
        locationService?.updateConnectionStatus(ConnectionStatus.WaitingGps)
      }
      else -> {}
    }
  }
  
  fun stopLocationUpdates() {
    Timber.d("stopLocationUpdate")
    // Updates and foreground state stop first. The service is unbound only while bound, since
    // unbindService throws for a connection that is not bound, and is stopped either way.
    locationService?.stopLocationUpdates()
    locationService?.stopForegroundService()
    if (isBound) {
      locationService?.stopSelf()
      context.unbindService(serviceConnection)
      isBound = false
    }
    context.stopService(Intent(context, LocationService::class.java))
    // Clearing the reference makes the next start go through startLocationService again.
    locationService = null
    activityStarted = false
    locationStatus = TrackingState.Inactive
  }
  
  /**
   * A running service is switched to backup mode or given the interval. Then either the
   * requirements observer starts, or, when no service exists, one is launched with run_as_backup
   * or location_interval in its intent.
   */
  private fun startLocationUpdates(updateInterval: Int, isBackup: Boolean) {
    Timber.d("startLocationUpdates, isServiceNull $locationService, isREqFulfilled $requirementsFulfilled")
    if (isBackup) {
      locationService?.notifyUsingExternal()
    } else {
      locationService?.requestLocationUpdates(updateInterval)
    }
    if (!requirementsFulfilled) {
      observeRequirements()
    } else if (locationService == null) {
      val intent = Intent(context, LocationService::class.java)
      if (isBackup) {
        intent.putExtra("run_as_backup", true)
      } else {
        intent.putExtra("location_interval", updateInterval)
      }
      startLocationService(intent)
    }
  }
  
  /**
   * From Android O the service is started with startForegroundService. It is bound only while the
   * app is resumed, so a start from the background leaves locationService null.
   */
  private fun startLocationService(intent: Intent) {
    if (locationService == null) {
      if (!requirementsFulfilled) {
        Timber.w("Requirements not fulfilled, start service failed")
        observeRequirements()
        return
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
      if (App.isResumed()) {
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
      }
    }
  }
  
  fun activityPaused() {
    // The service is told the activity is no longer in front; if no service exists, only a log
    // line is written.
    locationService?.updateNotificationIntent(false) ?: Timber.d("activityPaused service is null")
  }
  
  fun activityResumed() {
    locationService?.updateNotificationIntent(true) ?: Timber.d("activityResumed service is null")
  }
  
  fun activityStarted() {
    Timber.d("activityStarted isBound $isBound isLocationUpdatesActive $backgroundEnabled")
    activityStarted = true
  }
  
  fun isRequirementsFulfilled(): Boolean {
    return requirementsFulfilled
  }
  
  /**
   * Payloads are built once per fix and shared by all devices; the timestamp is taken at call
   * time.
   */
  fun onLocationChanged(location: Location) {
    val position = GpsPositionData(location)
    val quality = GpsQualityData(location.accuracy, location.hasAccuracy())
    val timestamp = EpochTimestamp()
    Timber.d("onLocationChanged: %s", position.toString())
    writeLocationToUnleasheds(position.bytes, quality.bytes, timestamp.toBytes())
  }
  
  fun setBackgroundEnabled(isEnabled: Boolean) {
    backgroundEnabled = isEnabled
  }
  
  /**
   * An empty profile map stops the whole service. Writes are throttled per profile: with interval
   * 5000, a device last written 3000 ms ago is skipped, one written 6000 ms ago is sent clock,
   * quality and position in that order.
   */
  private fun writeLocationToUnleasheds(position: ByteArray, quality: ByteArray, clock: ByteArray) {
    if (mainRepository.getProfiles().isEmpty()) {
      stopLocationUpdates()
      return
    }
    for ((id, settings) in mainRepository.getProfiles()) {
      val unleashed = mainRepository.findUnleashedByAddress(id)
      val lastUpdate = lastWriteTimes[id]
      val updateMills = lastUpdate?.let {
        SystemClock.elapsedRealtime() - it
      } ?: Long.MAX_VALUE
      if (updateMills >= settings.interval && settings.isLocationEnabled) {
        if (unleashed != null) {
          // The time is recorded only when the device is found, so an unknown address is retried
          // on every fix.
          lastWriteTimes[id] = SystemClock.elapsedRealtime()
          unleashed.sendContainerData(ResourceKey.SystemActionKey.SetClock, clock)
          unleashed.sendContainerData(ResourceKey.LocationKey.Quality, quality)
          unleashed.sendContainerData(ResourceKey.LocationKey.Position, position)
          Timber.d("Wrote GPS data to unleashed %s", unleashed.getAddress())
        }
      }
    }
  }
  
  /**
   * Removing before adding leaves each enabled device with a single registration, as long as
   * removeCallback drops one that already exists.
   */
  private fun registerUnleashedListeners() {
    mainRepository.getEnabledUnleasheds().forEach {
      it.removeCallback(this)
      it.addCallback(this)
    }
  }
  
}
