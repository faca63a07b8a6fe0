/*
 * Backs a settings screen where a grid of setting groups drives up to three pickers of camera
 * values. A tap in onGridItemSelected first checks the connection and toggles the selection. It
 * then picks a single, dual or triple layout and fills the picker LiveData from the device's
 * setting containers. onPickerValueChanged maps the chosen text back to a value code and sends it
 * to the device. Connection-state and camera-mode permission callbacks put error messages in place
 * of the pickers when no grid item is selected.
 */
package picker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.camera.model.CameraIconGlyphs
import app.camera.model.PickerValues
import app.camera.model.SelectableGridItem
import app.camera.settings.CameraSettingsProvider
import app.camera3.AllowedValuesContainer
import app.camera3.CameraSettingContainer
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.ErrorInjectionManager
import app.gallery.NotificationManager2
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.device.decode.SettingValueMapper
import app.layout.TimelapseSettingsManager
import app.settings2.UserError as ErrorCode
import app.settings2.ErrorCodeKey
import app.settings2.Permissions as InputPermissions
import app.settings2.MessageSeverity
import app.camera.model.MessageListItem
import app.settings2.ResourceKey
import app.settings2.SettingValue
import app.unleashed.Unleashed
import bluetooth.ConnectionState
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.customViews.PickerView.PickerType
import firmware.update.FirmwareUpdateManager
import app.logging.Logger
import settingsinfo.BaseSettingsInfoViewModel
import table.EncodingTableManager

abstract class CameraSettingsViewModel(
	resourcesManager: ResourceProvider,
	mainRepository: UnleashedManager,
	uiDataProvider: CameraSettingsProvider,
	firmwareUpdateManager: FirmwareUpdateManager,
	cameraSettingMapper: ParameterMapper,
	messageListManager: NotificationManager2,
	tableManager: EncodingTableManager,
	callToActionManager: CallToActionUiMapper,
	appModeManager: AppModeManager,
	bottomSheetManager: BottomSheetManager,
	errorCodeMapper: ErrorMapper,
	protected val timelapseSettingsHelper: TimelapseSettingsManager,
	protected val settingValueMapper: SettingValueMapper,
	errorInjectionManager: ErrorInjectionManager,
) : BaseSettingsInfoViewModel(
	resourcesManager,
	mainRepository,
	uiDataProvider,
	firmwareUpdateManager,
	cameraSettingMapper,
	messageListManager,
	tableManager,
	callToActionManager,
	appModeManager,
	bottomSheetManager,
	errorCodeMapper,
	errorInjectionManager,
) {

	/**
	 * updateIntervalSettings reacts only to updates of this container, and its string form is the
	 * origin key for user errors.
	 */
	abstract val cameraMode: ResourceKey.CameraControlKey

	private val _headerText = MutableLiveData<String>()
	val headerText: LiveData<String> = _headerText
	/**
	 * This is the same object as headerText, so subclasses can post values while observers see
	 * only the read-only LiveData; the two aliases below work the same way.
	 */
	protected val mutableHeaderText: MutableLiveData<String> = _headerText

	private val _pickerTypeState = MutableLiveData<PickerType>()
	val pickerType: LiveData<PickerType> = _pickerTypeState
	protected val mutablePickerTypeState: MutableLiveData<PickerType> = _pickerTypeState

	/**
	 * Each write replaces the whole list, and the pickerNumber of each entry tells observers which
	 * picker slot to fill.
	 */
	private val _pickerValues = MutableLiveData<List<PickerValues>?>()
	val pickerItems: LiveData<List<PickerValues>?> = _pickerValues
	protected val mutablePickerItems: MutableLiveData<List<PickerValues>?> = _pickerValues

	/**
	 * Prefers the picker label over the value's own user string; onPickerValueChanged matches user
	 * input against this name.
	 */
	protected fun getValueDisplayName(value: SettingValue): String? {
		return value.picker?.user ?: value.value.user
	}

	/**
	 * Replaces the picker list with one disabled entry showing the NdNotAvailable glyph, but only
	 * when the long exposure time container has a current value whose code is 0xB6. With no
	 * container, no current value or any other code, the list is left as it was.
	 */
	private fun addDummyPickerItem(item: PickerValues) {
		val container: CameraSettingContainer? =
			unleashed.getContainer(ResourceKey.CameraSettingKey.LongExposureTime) as CameraSettingContainer?
		val value: Int = container?.currentValue?.valueCode ?: return
		if (value == 0xB6) {
			val ndItem: List<SettingValue> =
				listOf(settingValueMapper.createValue(CameraIconGlyphs.NdNotAvailable.glyph, 0xFF, "icon"))
			_pickerValues.value = listOf(item.copy(
				values = ndItem,
				currentUserValue = ndItem.first(),
				isEnabled = false
			))
		}
	}

	/**
	 * The main device under the name the picker code uses.
	 */
	protected val unleashed: Unleashed
		get() = mainDevice

	/**
	 * Shows one error message in place of the pickers; the title names the setting it concerns.
	 */
	protected fun showErrorMessage(title: String?, message: String?) {
		// A null title becomes "N/A" as the message's origin.
		singleErrorMutable.value = MessageListItem(originUuid = title ?: "N/A", kind = MessageSeverity.Error, messageText = message)
	}

	/**
	 * Clears every selection flag in the grid. The prompt to pick a group is shown only while
	 * connected, with the same text as both title and message.
	 */
	protected fun updateGridItemsAfterReset() {
		mutableSettingsInfo.value = mutableSettingsInfo.value?.map { it.copy(isSelected = false) }
		if (unleashed.isConnected()) {
			val errorLabel: String = resources.getString(R.string.selct_a_any_group_in_grid)
			showErrorMessage(errorLabel, errorLabel)
		}
	}

	/**
	 * An out-of-range index gives a null tapped item rather than an exception. settingsInfo must
	 * already hold a list, since the !! throws on null.
	 */
	open fun onGridItemSelected(index: Int) {
		var gridData: List<SelectableGridItem> = mutableSettingsInfo.value!!
		val oldSelectedSetting: SelectableGridItem? = gridData.getOrNull(index)

        // While disconnected, the grid is left unchanged and only the Bluetooth-disconnected
        // message is shown, if the mapper gives it a user string.
        if (!unleashed.isConnected()) {
            val errorMessage: String? = errorCodeMapper.buildErrorResult(
                ErrorCodeKey.ErrorConstant.BluetoothDisconnected
            ).userString
            if (errorMessage != null) {
                val errorTitle: String? = oldSelectedSetting?.types?.firstOrNull()?.toString()
                showErrorMessage(errorTitle, errorMessage)
            }
            return
        }

        // Work on a copy so that later edits never touch the list held by the LiveData until it is
        // written back at the end.
        gridData = mutableSettingsInfo.value!!.toMutableList()

        // Tapping the item findFirstSelected() returns deselects everything through the reset. An
        // out-of-range index also takes this path when findFirstSelected() returns null, since
        // both sides are then null.
        if (findFirstSelected() == oldSelectedSetting) {
			// The reset writes the grid itself.
			updateGridItemsAfterReset()
			return
        } else if (oldSelectedSetting != null && !oldSelectedSetting.isReadOnly && oldSelectedSetting.isAvailable) {
			// Selects only the tapped item; toMutableList is needed because map returns a
			// read-only List and indexed assignment follows.
			gridData = gridData.map { it.copy(isSelected = false) }
			gridData = gridData.toMutableList()
			gridData[index] = gridData[index].copy(isSelected = true)
			_headerText.value = gridData[index].title

            // The checks run in order, so a group holding both ShutterSpeed and GpsMode gets dual.
            // Only groups with none of the four dual keys but with GpsMode get triple.
            val pickerType = if (oldSelectedSetting.types?.any {
                    it == ResourceKey.CameraSettingKey.ShutterSpeed ||
                            it == ResourceKey.CameraSettingKey.ExposureCompensation ||
                            it == ResourceKey.CameraSettingKey.LongExposureTime ||
                            it == ResourceKey.CameraSettingKey.ImageQuality
                } == true) {
                    PickerType.dual
            } else if (oldSelectedSetting.types?.any {
                    it == ResourceKey.CameraSettingKey.GpsMode
                } == true) {
                    PickerType.triple
                } else {
                    PickerType.single
                }

            _pickerTypeState.value = pickerType

            var hasPicker = false
            // Builds pickers 1 to 3 from the first three types of the group. For example, types
            // [ShutterSpeed, ExposureCompensation] give pickers 1 and 2, and the third pass
            // returns early without setting hasPicker.
            repeat(3) { pickerIdx: Int ->
                val typeEnum: ResourceKey? = oldSelectedSetting.types?.getOrNull(pickerIdx)
                // A missing type at position 0 means the group has no types, which is logged;
                // missing types at later positions are skipped silently.
                if (typeEnum == null) {
                    if (pickerIdx == 0) {
                        Logger.appLogWriter.warn("selected grid item has no types " + oldSelectedSetting.label)
                        hasPicker = false
                    }

                    return@repeat
                }

                val container: CameraSettingContainer? =
                    unleashed.getContainer(typeEnum) as CameraSettingContainer?

                if (container == null) {
                    // A type with no container still gets a disabled picker showing default text,
                    // and it still counts toward hasPicker.
                    Logger.appLogWriter.error(
                        "settingsContainer from pos %d picker%d is null",
                        index,
                        pickerIdx + 1
                    )
                    val defaultValue: SettingValue = settingValueMapper.createDefaultText()
                    _pickerValues.value = listOf(PickerValues(
                        pickerNumber = pickerIdx + 1,
                        type = typeEnum,
                        values = listOf(defaultValue).toList(),
                        currentUserValue = listOf(defaultValue).first(),
                        isEnabled = false,
                        wrap = false,
                        force = false
                    ))
                } else {
                    // A live picker takes its allowed values, current value and writability from
                    // the container; force is true here and false for the placeholder.
                    val values: PickerValues = PickerValues(
                        pickerNumber = pickerIdx + 1,
                        type = container.type,
                        values = container.allowedValues,
                        currentUserValue = container.currentValue,
                        isEnabled = container.isWritable,
                        wrap = false,
                        force = true
                    )
                    // Each picker is posted alone, so observers receive the pickers one after
                    // another rather than as one list.
                    _pickerValues.value = listOf(values)

                    // In a group that also holds long exposure time, addDummyPickerItem may swap
                    // the ND filter picker for a disabled entry.
                    if (container.type == ResourceKey.CameraSettingKey.NDFilter &&
                        oldSelectedSetting.types!!.contains(ResourceKey.CameraSettingKey.LongExposureTime)
                    ) {
                        addDummyPickerItem(values)
                    }
                }

                hasPicker = true
            }

            // The picker view is shown only if at least one of the first three types was handled.
            // Otherwise the item's info message is shown, titled by its first type.
            if (hasPicker) {
                viewStateMutable.value = ViewStateModel.PickerState
            } else {
                val errorTitle: String? = oldSelectedSetting.types?.firstOrNull()?.toString()
                showErrorMessage(errorTitle, oldSelectedSetting.infoMessage)
            }
        } else {
			// Read-only, unavailable or out-of-range taps clear any selection, and the checks
			// below decide which message explains why.
			gridData = gridData.map {
				if (it.isSelected) it.copy(isSelected = false) else it
			}
			gridData = gridData.toMutableList()

            // The intervalometer check comes before bracketing, and in both cases the tapped item
            // stays deselected.
            if (isIntervalometerActive()) {
                val errorMessage: String? = errorCodeMapper.buildErrorResult(
                    ErrorCodeKey.ErrorConstant.IntervalShooting
                ).userString
                if (errorMessage != null) {
                    val errorTitle: String? = oldSelectedSetting?.types?.firstOrNull()?.toString()
                    showErrorMessage(errorTitle, errorMessage)
                }
            } else if (isBracketingEnabled()) {
                val errorMessage: String? = errorCodeMapper.buildErrorResult(
                    ErrorCodeKey.ErrorConstant.BracketingShooting
                ).userString
                if (errorMessage != null) {
                    val errorTitle: String? = oldSelectedSetting?.types?.firstOrNull()?.toString()
                    showErrorMessage(errorTitle, errorMessage)
                }
            } else {
				// Otherwise the tapped item is marked selected even though no picker opens, and
				// its own info message is shown.
				if (oldSelectedSetting != null) gridData[index] = gridData[index].copy(isSelected = true)
				val errorTitle: String? = oldSelectedSetting?.types?.firstOrNull()?.toString()
				showErrorMessage(errorTitle, gridData.getOrNull(index)?.infoMessage)
			}
		}

		// The grid is written once here for every branch except the disconnected and reset returns.
		mutableSettingsInfo.value = gridData
	}

	/**
	 * Returns the code sent to the device, or null when the container is missing or no allowed
	 * value's display name equals userValue. The match ignores case, so "AUTO" matches a value
	 * shown as "Auto".
	 */
	open fun onPickerValueChanged(pickerNumber: Int, pickerContainerType: ResourceKey, userValue: String): Int? {
		Logger.appLogWriter.debug("onPickerValueChanged $pickerContainerType: $userValue")

        val pickerSetting: CameraSettingContainer =
            unleashed.getContainer(pickerContainerType) as CameraSettingContainer? ?: return null

        // If several values share a display name, the first one wins.
        val selectedValueIndex: Int = pickerSetting.allowedValues.indexOfFirst {
            getValueDisplayName(it).equals(
                userValue, ignoreCase = true
            )
        }

        if (selectedValueIndex != -1) {
            val selectedValue: Int = pickerSetting.allowedValues[selectedValueIndex].valueCode
            unleashed.sendContainerValue(pickerSetting.type, selectedValue)

            return selectedValue
        }

        return null
	}

	/**
	 * The base handling runs first, then the messages below replace what the picker area shows.
	 */
	override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
		super.onStateChanged(unleashed, connectionState)

		when (connectionState) {
			ConnectionState.INITIALIZING -> {
				val initializationErrorCode: ErrorCodeKey.ErrorConstant = ErrorCodeKey.ErrorConstant.UnleashedInitializing
				val errorMessage: String? = errorCodeMapper.buildErrorResult(initializationErrorCode).userString
				if (errorMessage != null) {
					showErrorMessage(initializationErrorCode.toString(), errorMessage)
				}
			}

			ConnectionState.CONNECTED -> {
				// The prompt appears on connect only when findFirstSelected() and
				// findFirstEnabledSetting() both return null.
				if (findFirstSelected() == null && findFirstEnabledSetting() == null) {
					val errorText: String = resources.getString(R.string.selct_a_any_group_in_grid)
					showErrorMessage(errorText, errorText)
				}
			}

			ConnectionState.DISCONNECTED -> {
				val disconnectionErrorCode: ErrorCodeKey.ErrorConstant =
					ErrorCodeKey.ErrorConstant.BluetoothDisconnected
				val errorMessage: String? =
					errorCodeMapper.buildErrorResult(disconnectionErrorCode).userString
				if (errorMessage != null) {
					showErrorMessage(disconnectionErrorCode.toString(), errorMessage)
				}
			}
			else -> {}
		}
	}

	/**
	 * Only updates of the camera-mode container are handled here, after the base class has
	 * processed them.
	 */
	override fun updateIntervalSettings(unleashed: Unleashed, cameraContainer: AllowedValuesContainer) {
		super.updateIntervalSettings(unleashed, cameraContainer)

		if (cameraContainer.type == cameraMode) {
			val permissions: InputPermissions = cameraContainer.permissions

            if (permissions.writeable) {
                // When the mode becomes writable again and getErrorMessage() equals the cameraMode
                // string, the view state is reset. The non-writable branch below uses that same
                // string as its message title.
                if (findFirstSelected() == null && findFirstEnabledSetting() == null && getErrorMessage() == cameraMode.toString()) {
                    resetViewState()
                }

                // An in-app error takes precedence over the characteristic error. When there is no
                // in-app error and the characteristic error code is 0, any user error under this
                // origin is removed.
                if (permissions.inAppError != null || permissions.characteristicError.errorCode != 0) {
                    unleashedNotifier.showUserError(
                        unleashed,
                        cameraMode.toString(),
                        permissions.inAppError ?: permissions.characteristicError
                    )
                } else {
                    unleashedNotifier.removeOrigin(unleashed, cameraMode.toString());
                }
            } else if (findFirstSelected() == null && findFirstEnabledSetting() == null) {
                val errorCode: ErrorCode = permissions.inAppError ?: permissions.characteristicError
                val errorMessage: String? = errorCode.userString
                if (errorMessage != null) {
                    showErrorMessage(cameraContainer.type.toString(), errorMessage)
                }
            }
        }
	}

	companion object
}
