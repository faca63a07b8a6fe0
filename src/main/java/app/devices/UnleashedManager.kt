package app.devices

import app.crashlytics.CrashlyticsManager
import app.logging.Logger
import app.unleashed.Unleashed
import app.unleashed.VirtualCameraController
import device.settings.DeviceGpsSettings

/**
 * Manages Unleasheds:
 * - cache all unleasheds, including the virtual one
 * - serve active unleashed, especially for other components during runtime
 * - track external DFU-"flashing" connection
 * - cache all unleashed user profiles
 */
class UnleashedManager(
  private val firebaseCrashlyticsManager: CrashlyticsManager,
  private val virtualUnleashed: VirtualCameraController
) {

  private var selectedUnleashed: Unleashed? = null
  private var dfuUnleashed: Unleashed? = null
  @get:JvmName("unleashedList") val unleasheds = ArrayList<Unleashed>()
  /** The enabled units as the last getEnabledUnleasheds() call found them. */
  @get:JvmName("enabledUnleashedList") val enabledUnleasheds = ArrayList<Unleashed>()
  private val profiles = HashMap<String, DeviceGpsSettings>()

  /**
   * Never null: with no selection it falls back to the virtual device.
   */
  private val active: Unleashed
    get() = selectedUnleashed ?: virtualUnleashed

  private val listeners = ArrayList<UnleashedListListener>()

  private fun notifyListeners(unleashed: Unleashed, removed: Boolean) {
    for (listener in listeners) {
      listener.onUnleashedListChanged(unleashed, removed)
    }
  }

  fun addUnleashed(unleashed: Unleashed) {
    if (!isRegistered(unleashed)) {
      unleasheds.add(unleashed)
      notifyListeners(unleashed, false)
    }
  }

  fun addListener(unleashedListChangedListener: UnleashedListListener) {
    if (!listeners.contains(unleashedListChangedListener)) {
      listeners.add(unleashedListChangedListener)
    }
  }

  fun removeListener(unleashedListChangedListener: UnleashedListListener) {
    listeners.remove(unleashedListChangedListener)
  }

  fun removeUnleashed(unleashed: Unleashed) {
    if (isRegistered(unleashed)) {
      // Listeners are told before removal, so they can still find the device in the list.
      notifyListeners(unleashed, true)
      unleasheds.removeAll { it.getAddress().equals(unleashed.getAddress(), ignoreCase = true) }
      // Only removing the active device moves the selection: to the first remaining device, or to
      // the virtual one when none is left.
      if (active === unleashed) {
        if (unleasheds.size >= 1) {
          selectedUnleashed = unleasheds[0]
        } else {
          setActiveUnleashed(
            virtualUnleashed
          )
        }
      }
    }
  }

  fun setActiveUnleashed(activeUnleashed: Unleashed) {
    // Identity check, so re-selecting the current device neither reports it to crash logging nor
    // re-notifies listeners.
    if (active !== activeUnleashed) {
      selectedUnleashed = activeUnleashed
      firebaseCrashlyticsManager.setActiveDevice(activeUnleashed)
      notifyListeners(activeUnleashed, false)
    }
  }

  /**
   * Only a change of instance is logged; passing the same instance again only reassigns it.
   */
  fun setDfuUnleashed(unleashed: Unleashed?) {
    if (dfuUnleashed !== unleashed) {
      firebaseCrashlyticsManager.log("DFU remote device fw version: " + unleashed?.getFirmwareVersion())
    }
    this.dfuUnleashed = unleashed
  }

  fun containsAddress(address: String?): Boolean {
    if (address == null) return false
    for (unleashed in unleasheds) {
      // Addresses match case-insensitively.
      if (unleashed.getAddress().equals(address, ignoreCase = true)) {
        return true
      }
    }

    return false
  }

  private fun isRegistered(unleashed: Unleashed?): Boolean =
    unleashed != null && containsAddress(
      unleashed.getAddress()
    )

  /**
   * Returns the live backing list, not a copy; changes to it affect this manager.
   */
  fun getUnleasheds(): ArrayList<Unleashed> {
    return unleasheds
  }

  fun getDfuUnleashed(): Unleashed? {
    return dfuUnleashed
  }

  /**
   * Always builds a fresh list; the cached copy and its debug log change only when contents or
   * order differ.
   */
  fun getEnabledUnleasheds(): ArrayList<Unleashed> {
    val enabled = ArrayList<Unleashed>()
    for (it in unleasheds) {
      if (it.isActive()) {
        enabled.add(it)
      }
    }
    if (enabled != enabledUnleasheds) {
      enabledUnleasheds.clear()
      enabledUnleasheds.addAll(enabled)
      Logger.debug("updated enabledUnleasheds: ${enabled.joinToString { it.name }}")
    }

    return enabled
  }

  fun findUnleashedByAddress(address: String): Unleashed? {
    // This sentinel address resolves to the virtual device, which is never stored in the list.
    if (address == "VirtualDeviceAddress") {
      return virtualUnleashed
    } else {
      for (unleashed in unleasheds) {
        if (unleashed.getAddress().equals(address, ignoreCase = true)) {
          return unleashed
        }
      }
    }
    return null
  }

  /**
   * Keeps the current device while it is connected and active; otherwise picks the first enabled
   * one, or the virtual device when none is enabled (the virtual device gives way to enabled ones).
   */
  fun selectEnabledUnleashed(): Unleashed {
    if (getEnabledUnleasheds().isEmpty()) {
      setActiveUnleashed(
        virtualUnleashed
      )
    } else if (active === virtualUnleashed || !active.isConnected() || !active.isActive()) {
      val device = getEnabledUnleasheds()[0]
      setActiveUnleashed(device)
    }

    return active
  }

  /**
   * Live map, not a copy.
   */
  fun getProfiles(): HashMap<String, DeviceGpsSettings> {
    return profiles
  }


  interface UnleashedListListener {
    fun onUnleashedListChanged(unleashed: Unleashed, removed: Boolean)
  }

}
