package app.settings2

/**
 * Names a constant of the encoding table. An entry's name is looked up as written in the table
 * (its "constants" maps and the "constant" field of an encoded value), so it must keep that
 * spelling.
 */
sealed interface ErrorCodeKey {
    val name: String

    /**
     * Constants of the "errorCode" table: the messages shown for device and app errors.
     */
    enum class ErrorConstant : ErrorCodeKey {
        BluetoothDisabled,
        BluetoothDisconnected,
        UnleashedInitializing,
        NoConfirmationBarcodeReceivedAfterFiveSeconds,
        NoLocationFromSystem,
        LocationTooOld,
        LocationAccuracyBelowThreshold,
        LocationAccessNotGranted,
        CameraAccessNotGrantedTapToGrant,
        WrongUSBModeForControl,
        WrongUSBModeForGallery,
        IntervalShooting,
        BracketingShooting,
    }

    /**
     * Constants of the "exposureCompensation" table. The app's code names none of them yet, so the
     * enum lists none.
     */
    enum class ExposureCompensationConstant : ErrorCodeKey

    /**
     * Constants of the "TimeLapseArrows" table: which timelapse value is worked out from the other
     * two.
     */
    enum class CalculationType : ErrorCodeKey {
        IntervalAndShotsCalculateTime,
        TimeAndIntervalCalculateShots,
        TimeAndShotsCalculateInterval,
        ShotsAndFramerateCalculatePlaytime,
        PlaytimeAndFramerateCalculateShots,
        ShotsAndPlaytimeCalculateFramerate,
    }
}
