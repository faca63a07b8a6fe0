/*
 * Extension properties that give the generic include bindings of the picker panel the names the
 * auto-ramping screen uses. Each getter returns an existing binding field, with no lookup or state
 * of its own. Properties declared without a type take the type of the field they forward to.
 * Reading one is therefore the same as reading that field.
 */
package fragments

import app.ui.binding.CameraInfoBinding
import app.ui.binding.ComposeBinding
import app.ui.binding.PickerPanelBinding
import app.ui.binding.TimelapseArrowCardBinding
import app.ui.binding.TimelapseSettingsBinding
import app.ui.binding.TimelapseSettingsCardBinding

/*
 * The auto-ramping screen's names for the views of its binding (picker_panel and its includes).
 */

val PickerPanelBinding.autoRampAdvancedSettingsCollapsed: TimelapseSettingsBinding get() = rowOne
/**
 * The collapsed and expanded variants of one area come from different binding types, so they
 * expose different child names below.
 */
val PickerPanelBinding.autoRampAdvancedSettingsExpanded: TimelapseSettingsCardBinding get() = rowTwo
val PickerPanelBinding.autoRampTimelapseSettingsCollapsed: TimelapseSettingsBinding get() = rowFour
val PickerPanelBinding.autoRampTimelapseSettingsExpanded: TimelapseArrowCardBinding get() = rowFive
val PickerPanelBinding.cameraCenterLayout: CameraInfoBinding get() = rowSix
val PickerPanelBinding.triggerIntervalLayout: ComposeBinding get() = footer
val PickerPanelBinding.errorWarningView get() = image
val PickerPanelBinding.headerTextView get() = label
val PickerPanelBinding.infoMessageCompose get() = composeTop
val PickerPanelBinding.intervalTimer get() = composeMiddle
val PickerPanelBinding.messageListCompose get() = composeBottom
val PickerPanelBinding.pickerView get() = picker

/**
 * Both names are plain getters; their types are whatever CameraInfoBinding declares for the
 * forwarded fields.
 */
val CameraInfoBinding.gridView3 get() = pairedCameraList
val CameraInfoBinding.showLimitsGroup get() = settingSelect

val TimelapseSettingsBinding.singleLineSettingsContainer get() = settingsCard
val TimelapseSettingsBinding.leftContainerLayout get() = microstepSetting
val TimelapseSettingsBinding.rightContainerLayout get() = totalSetting

/**
 * TimelapseSettingsCardBinding gets the same three names as TimelapseSettingsBinding, plus
 * bottomContainerLayout.
 */
val TimelapseSettingsCardBinding.singleLineSettingsContainer get() = settingsCard
val TimelapseSettingsCardBinding.bottomContainerLayout get() = intervalSetting
val TimelapseSettingsCardBinding.leftContainerLayout get() = microstepSetting
val TimelapseSettingsCardBinding.rightContainerLayout get() = totalSetting

val TimelapseArrowCardBinding.timelapseLayoutContainer get() = arrowsContainer
/**
 * downArrow reads arrow and upperArrow reads arrowBottom. To see which view a name reaches, check
 * the forwarded field.
 */
val TimelapseArrowCardBinding.downArrow get() = arrow
val TimelapseArrowCardBinding.upperArrow get() = arrowBottom
val TimelapseArrowCardBinding.durationContainerLayout get() = darker
val TimelapseArrowCardBinding.framerateContainerLayout get() = bottom
val TimelapseArrowCardBinding.intervalContainerLayout get() = startValue
val TimelapseArrowCardBinding.photosContainerLayout get() = tagsValue
val TimelapseArrowCardBinding.resultContainerLayout get() = top

/**
 * Five screen names for the title and trigger controls held in ComposeBinding.
 */
val ComposeBinding.backButton get() = imageView
val ComposeBinding.hamburgerButton get() = arrowIcon
val ComposeBinding.triggerButton get() = composeView
val ComposeBinding.updateCounterContainer get() = frameLayout
val ComposeBinding.updateCounterTextview get() = labelText
