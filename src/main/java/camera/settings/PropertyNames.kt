/*
 * Translates keys from the ResourceKey hierarchy into string property names for camera settings,
 * camera status, lens info and app settings. One fixed table pairs each key with its name, and
 * nameOf reads from it. A reverse table from name to key is built from that same table when the
 * object is first used. A key that is not in the table gives null rather than an error.
 */
package camera.settings

import app.settings2.ResourceKey

/**
 * Being a Kotlin object, there is one instance, and both tables are built once on first access and
 * never changed afterwards, so lookups need no setup call.
 */
object PropertyNames {

    /**
     * A name does not always echo its key: Flash maps to "flashCompensation", ImageQuality to
     * "quality" and Metering to "meteringArea", so check this table rather than the key name.
     * mapOf keeps insertion order, and if a key were listed twice, the later pair would silently
     * replace the earlier one.
     */
    private val propertyNames = mapOf<ResourceKey, String>(
            // Camera
            ResourceKey.CameraSettingKey.ProgramMode to "programMode",
            ResourceKey.CameraSettingKey.ShutterSpeed to "shutterSpeed",
            ResourceKey.CameraSettingKey.Aperture to "aperture",
            ResourceKey.CameraSettingKey.Iso to "iso",
            ResourceKey.CameraSettingKey.ShutterButtonFunction to "shutterButtonFunction",
            ResourceKey.CameraSettingKey.FocusMode to "focusMode",
            ResourceKey.CameraSettingKey.ExposureCompensation to "exposureCompensation",
            ResourceKey.CameraSettingKey.Flash to "flashCompensation",
            ResourceKey.CameraSettingKey.DriveMode to "driveMode",
            ResourceKey.CameraSettingKey.WhiteBalance to "whiteBalance",
            ResourceKey.CameraSettingKey.ImageQuality to "quality",
            ResourceKey.CameraSettingKey.ImageSize to "size",
            ResourceKey.CameraSettingKey.Metering to "meteringArea",
            ResourceKey.CameraSettingKey.IsoAuto to "isoAuto",
            ResourceKey.CameraSettingKey.WhiteBalanceTemperature to "whiteBalanceTemperature",
            ResourceKey.CameraSettingKey.FocusArea to "focusArea",
            ResourceKey.CameraSettingKey.FocusPoint to "focusPoint",
            ResourceKey.CameraSettingKey.VideoSize to "videoSize",
            ResourceKey.CameraSettingKey.LiveViewSelector to "liveViewSelector",
            ResourceKey.CameraSettingKey.LiveViewOutput to "liveViewOutput",
            ResourceKey.CameraSettingKey.GpsInterval to "gpsUpdateInterval",
            ResourceKey.CameraSettingKey.GpsPriority to "gpsPriority",
            ResourceKey.CameraSettingKey.GpsMode to "gpsMode",
            ResourceKey.CameraSettingKey.AutoRampMode to "autoRampMode",
            ResourceKey.CameraSettingKey.ImageMode to "imageMode",
            ResourceKey.CameraSettingKey.BarcodeField to "barcodeField",
            ResourceKey.CameraSettingKey.BarcodeAppendTimeout to "barcodeAppendTimeout",
            ResourceKey.CameraSettingKey.LongExposureTime to "longExposureTime",
            ResourceKey.CameraSettingKey.NDFilter to "ndFilter",
            ResourceKey.CameraSettingKey.DayShutterSpeedLimit to "shutterSpeedDayLimit",
            ResourceKey.CameraSettingKey.NightShutterSpeedLimit to "shutterSpeedNightLimit",
            ResourceKey.CameraSettingKey.DayApertureLimit to "apertureDayLimit",
            ResourceKey.CameraSettingKey.NightApertureLimit to "apertureNightLimit",
            ResourceKey.CameraSettingKey.DayISOLimit to "isoDayLimit",
            ResourceKey.CameraSettingKey.NightISOLimit to "isoNightLimit",
            ResourceKey.CameraSettingKey.BarcodeCompatibility to "barcodeCompatibility",
            ResourceKey.CameraSettingKey.AutorampExposureCompensation to "autoRampExposureCompensation",
            ResourceKey.CameraSettingKey.AppMode to "appMode",
            ResourceKey.CameraSettingKey.RampingOrder to "rampingOrder",
            ResourceKey.CameraSettingKey.BracketingType to "bracketingType",
            ResourceKey.CameraSettingKey.BracketingStops to "bracketingStops",
            ResourceKey.CameraSettingKey.BracketingShots to "bracketingShots",
            ResourceKey.CameraSettingKey.BracketingDirection to "bracketingDirection",
            ResourceKey.CameraSettingKey.BracketingFocusSteps to "bracketingFocusSteps",
            ResourceKey.CameraSettingKey.IntervalOption to "intervalOption",
            // Camera status
            ResourceKey.CameraStatusKey.BatteryRemaining to "batteryLevel",
            // LensInfo
            ResourceKey.LensInfoKey.Manufacturer to "manufacturer",
            // App
            ResourceKey.AppSettingKey.LedBrightness to "ledBrightness",
            ResourceKey.AppSettingKey.LedTriggerTimeout to "ledAppTriggerTimeout",
            ResourceKey.AppSettingKey.AppActivityTimeout to "appActivityTimeout",
            ResourceKey.AppSettingKey.SleepTimeoutGpsOff to "sleepTimeout",
            ResourceKey.AppSettingKey.SleepTimeoutGpsOn to "sleepTimeoutLocationOn",
            ResourceKey.AppSettingKey.SleepTimeoutScannerConnected to "sleepTimeoutScannerConnected",
            ResourceKey.AppSettingKey.DeepSleepTimeout to "deepSleepTimeout",
            ResourceKey.AppSettingKey.DeepSleepMode to "deepSleepMode",
            ResourceKey.AppSettingKey.GpsValidityTimeout to "locationValidityTimeout",
            ResourceKey.AppSettingKey.AccessoryConnectionSleepTimeout to "accessorySleepTimeout"
    )

    /**
     * This line must stay below propertyNames, because object initializers run top to bottom and
     * moving it above would read the table before it is set, failing at initialization. Each (key,
     * name) pair is flipped to (name, key). If two keys ever shared a name, toMap would keep only
     * the later key.
     */
    private val keysByName = propertyNames.map { (k, v) -> v to k }.toMap()

    /**
     * This is a plain map lookup. For example, nameOf(ResourceKey.AppSettingKey.SleepTimeoutGpsOn)
     * returns "sleepTimeoutLocationOn", while any ResourceKey left out of the table returns null,
     * so callers must handle that case.
     */
    fun nameOf(type: ResourceKey): String? = propertyNames[type]
}
