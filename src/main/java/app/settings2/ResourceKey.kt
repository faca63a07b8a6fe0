/*
 * Groups string-resource keys into nested enums that all implement ResourceKey, so code can take
 * any key type and read its resourceId to get a label. Each enum constant passes an R.string id to
 * its constructor, which fills the overridden property. The nested enums share no state and need
 * no call order. A key is identified by its enum type and constant together, since names such as
 * Status, Manufacturer and Flash repeat across enums, and resourceId alone is not unique either.
 */
package app.settings2


import com.jallalio.unleashed.R
/**
 * A key that maps to a string resource id. Implemented by several enums,
 * one per group of keys.
 */
interface ResourceKey {
    /**
     * Android string resource id from the generated R class, fixed per constant at compile time;
     * the interface has no other members, so implementers only supply this value.
     */
    val resourceId: Int

    /**
     * Keys for the app's own settings; like every enum here, values() returns constants in
     * declaration order, so inserting or reordering entries shifts ordinals and listing order.
     */
    enum class AppSettingKey(override val resourceId: Int) : ResourceKey {
        AppState(R.string.setting_app_state),
        LedBrightness(R.string.setting_led_brightness),
        LedTriggerTimeout(R.string.setting_auto_record_time),
        AppActivityTimeout(R.string.setting_app_activity_timeout),
        SleepTimeoutGpsOff(R.string.setting_sleep_timeout_gps_off),
        SleepTimeoutGpsOn(R.string.setting_sleep_timeout_gps_on),
        DeepSleepTimeout(R.string.setting_deep_sleep_timeout),
        GpsValidityTimeout(R.string.setting_gps_validation_timeout),
        DeepSleepMode(R.string.setting_sleep_timeout_gps_invalid),
        SleepTimeoutScannerConnected(R.string.setting_sleep_timeout_scanner_connected),
        AccessoryConnectionSleepTimeout(R.string.setting_accessory_connection_sleep_timeout),
    }

    /**
     * State here and ScannerKey.State are separate constants with separate resources, so code must
     * qualify which one it means.
     */
    enum class DeviceStateKey(override val resourceId: Int): ResourceKey {
        Name(R.string.setting_device_state_name),
        State(R.string.setting_device_state),
        Errors(R.string.setting_device_state_errors)
    }

    enum class ScannerKey(override val resourceId: Int): ResourceKey {
        State(R.string.setting_scanner_state),
        Register(R.string.setting_scanner_register),
        /**
         * Uses the same resource id as SystemActionKey.AccessoriesScan, so both keys show the same
         * label; telling them apart needs the enum type, not the id.
         */
        ScanState(R.string.setting_accessories_scan)
    }

    /**
     * Manufacturer and SerialNumber reuse names from DeviceInfoKey but point to separate lens_info
     * resources.
     */
    enum class LensInfoKey(override val resourceId: Int): ResourceKey {
        Manufacturer(R.string.setting_lens_info_manufacturer),
        Model(R.string.setting_lens_info_model),
        FirmwareVersion(R.string.setting_lens_info_sw_version),
        SerialNumber(R.string.setting_lens_info_serial_number),
        LensId(R.string.setting_lens_info_lens_id)
    }

    enum class PayloadKey(override val resourceId: Int): ResourceKey {
        MetaData(R.string.setting_payload_meta_data),
        Payload(R.string.setting_payload)
    }

    enum class LocationKey(override val resourceId: Int): ResourceKey {
        RequestNewPosition(R.string.setting_location_request_new_position),
        Position(R.string.setting_location_position),
        Heading(R.string.setting_location_heading),
        Quality(R.string.setting_location_quality)
    }

    /**
     * Status here is a different constant from DataKey.Status and RampStatusKey.Status; a when
     * over ResourceKey must match the qualified constant.
     */
    enum class DfuKey(override val resourceId: Int): ResourceKey {
        Status(R.string.setting_dfu_status),
        StmProgress(R.string.setting_stm_progress),
        FWVersion(R.string.setting_dfu_fw_version),
        DFUPacket(R.string.setting_dfu_packet),
        DFUControlPoint(R.string.setting_dfu_control_point)
    }

    enum class DataKey(override val resourceId: Int): ResourceKey {
        Data(R.string.setting_data),
        /**
         * Maps to the company id resource, so its label comes from that string rather than one
         * named after status.
         */
        Status(R.string.setting_data_company_id)
    }

    /**
     * Error here is an enum constant distinct from MessageSeverity.Error; qualify it when both are
     * in scope.
     */
    enum class RampStatusKey(override val resourceId: Int): ResourceKey {
        Settings(R.string.setting_ramp_settings),
        Status(R.string.setting_ramp_status),
        Error(R.string.setting_ramp_error),
        RampManual(R.string.setting_ramp_manual)
    }
    /**
     * Keys for system actions; the constants only carry labels, and nothing in this enum performs
     * the action.
     */
    enum class SystemActionKey(override val resourceId: Int): ResourceKey {
        SetClock(R.string.setting_set_clock),
        AccessoriesScan(R.string.setting_accessories_scan),
        FactoryReset(R.string.setting_factory_reset),
        EraseBonds(R.string.setting_erase_bonds),
        Reboot(R.string.setting_reboot),
        ResetSettings(R.string.setting_reset_settings),
        CancelTransfer(R.string.setting_cancel_transfer_or_export),
    }

    enum class CameraStatusKey(override val resourceId: Int): ResourceKey {
        EvMeter(R.string.setting_ev_meter),
        PhotosOnCard(R.string.setting_photos_on_card),
        PhotosRemaining(R.string.setting_photos_remaining),
        VideoRemaining(R.string.setting_video_remaining),
        BatteryRemaining(R.string.setting_battery_remaining),
        /**
         * Points at the same string as PhotosOnCard, so both constants render with one label while
         * staying distinct keys.
         */
        SdCardInfo(R.string.setting_photos_on_card),
        BracketingStatus(R.string.setting_bracketing_status),
    }

    /**
     * Flash here is distinct from CameraSettingKey.Flash and uses a different resource,
     * setting_camera_flash versus setting_flash.
     */
    enum class CameraControlKey(override val resourceId: Int): ResourceKey {
        Power(R.string.setting_camera_power),
        Trigger(R.string.setting_camera_trigger),
        VideoCapture(R.string.setting_camera_video_capture),
        FnButton(R.string.setting_camera_fn_button),
        LiveView(R.string.setting_camera_liveview),
        UsbCameraMode(R.string.setting_camera_usb),
        Focus(R.string.setting_camera_focus),
        Flash(R.string.setting_camera_flash),
        Intervalometer(R.string.setting_camera_intervalometer),
        Bracketing(R.string.setting_camera_bracketing),
    }

    /**
     * FwVersion and FwVersionOld map to separate resources, so both can be labelled side by side.
     */
    enum class DeviceInfoKey(override val resourceId: Int): ResourceKey {
        Manufacturer(R.string.setting_deviceinfo_manufacturer),
        ModelNumber(R.string.setting_deviceinfo_model_number),
        SerialNumber(R.string.setting_deviceinfo_serial_number),
        BleProtocolVersion(R.string.setting_deviceinfo_ble_protocol_version),
        FwVersion(R.string.setting_deviceinfo_fw_version),
        ConversionTableVersion(R.string.setting_deviceinfo_conversion_table_version),
        BuildInfo(R.string.setting_deviceinfo_build),
        FwVersionOld(R.string.setting_deviceinfo_old_fw_version),
        FeatureFlags(R.string.setting_deviceinfo_feature_flags),
    }


    /**
     * Largest key group; resourceId is set per constant, not per enum, so a lookup from an id back
     * to a key must handle the shared ids.
     */
    enum class CameraSettingKey(override val resourceId: Int): ResourceKey {
        ProgramMode(R.string.setting_camera_program_mode),
        ShutterSpeed(R.string.setting_shutter_speed),
        Aperture(R.string.setting_aperture),
        Iso(R.string.setting_iso),
        ShutterButtonFunction(R.string.setting_shutter_button_function),
        FocusMode(R.string.setting_focus_mode),
        ExposureCompensation(R.string.setting_exposure_compensation),
        Flash(R.string.setting_flash),
        DriveMode(R.string.setting_drive_mode),
        WhiteBalance(R.string.setting_white_balance),
        ImageQuality(R.string.setting_camera_image_quality),
        /**
         * Shares setting_camera_image_quality with ImageQuality, so a reverse lookup by resourceId
         * would match both constants.
         */
        ImageSize(R.string.setting_camera_image_quality),
        Metering(R.string.setting_metering),
        IsoAuto(R.string.setting_iso_auto),
        WhiteBalanceTemperature(R.string.setting_white_balance_temperature),
        FocusArea(R.string.setting_focus_area),
        FocusPoint(R.string.setting_focus_point),
        VideoSize(R.string.setting_digital_zoom_area_movie),
        LiveViewSelector(R.string.setting_live_view_selector),
        LiveViewOutput(R.string.setting_live_view_output),
        BarcodeField(R.string.setting_barcode_field),
        BarcodeAppendTimeout(R.string.setting_barcode_append_timeout),
        LongExposureTime(R.string.setting_i_shutter_time),
        GpsInterval(R.string.setting_gps_interval),
        GpsPriority(R.string.setting_gps_priority),
        GpsMode(R.string.setting_gps_mode),
        AutoRampMode(R.string.setting_autoramp_mode),
        ImageMode(R.string.setting_camera_image_mode),
        MirrorUp(R.string.setting_mirror_up),
        BarcodeCompatibility(R.string.setting_barcode_compatibility),
        EvGraph(R.string.setting_ev_graph),
        NDFilter(R.string.setting_nd_filter),
        AppMode(R.string.setting_app_mode),
        BracketingShots(R.string.setting_bracketing_shots),
        BracketingStops(R.string.setting_bracketing_stops),
        BracketingDirection(R.string.setting_bracketing_direction),
        RampingOrder(R.string.setting_ramping_order),
        NightShutterSpeedLimit(R.string.setting_autoramp_night_limit_sspeed),
        DayShutterSpeedLimit(R.string.setting_autoramp_day_limit_sspeed),
        NightApertureLimit(R.string.setting_autoramp_night_limit_aperture),
        DayApertureLimit(R.string.setting_autoramp_day_limit_aperture),
        NightISOLimit(R.string.setting_autoramp_night_limit_iso),
        DayISOLimit(R.string.setting_autoramp_day_limit_iso),
        AutorampExposureCompensation(R.string.setting_autoramp_exp_comp),
        BracketingFocusSteps(R.string.setting_bracketing_focus_steps),
        BracketingType(R.string.setting_bracketing_type),
        IntervalOption(R.string.setting_interval_option),
    }
}
