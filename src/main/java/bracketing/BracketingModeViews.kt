package bracketing

import app.ui.binding.CameraInfoBinding
import app.ui.binding.ComposeBinding
import app.ui.binding.ProjectDetailBinding2
import app.ui.binding.TimelapseSettingsBinding
import app.ui.binding.TimelapseSettingsCardBinding2

/*
 * The bracketing screen's names for the views of its binding (project_detail and its includes).
 */

val ProjectDetailBinding2.bracketingProgressComposeContainer get() = composeHeader
val ProjectDetailBinding2.bracketingSettingsCollapsed: TimelapseSettingsBinding get() = headerBinding
val ProjectDetailBinding2.bracketingSettingsExpanded: TimelapseSettingsCardBinding2 get() = statusBinding
val ProjectDetailBinding2.cameraCenterLayout: CameraInfoBinding get() = toolbarBinding
val ProjectDetailBinding2.errorWarningView get() = imageView
val ProjectDetailBinding2.warningComposeView get() = composeContent
val ProjectDetailBinding2.headerTextView get() = textView
val ProjectDetailBinding2.infoMessageCompose get() = composeFooter
val ProjectDetailBinding2.messageListCompose get() = composeActions
val ProjectDetailBinding2.triggerIntervalLayout: ComposeBinding get() = footerBinding

val CameraInfoBinding.gridView3 get() = pairedCameraList
val CameraInfoBinding.showLimitsGroup get() = settingSelect

val TimelapseSettingsBinding.singleLineSettingsContainer get() = settingsCard
val TimelapseSettingsBinding.leftContainerLayout get() = microstepSetting
val TimelapseSettingsBinding.rightContainerLayout get() = totalSetting

val TimelapseSettingsCardBinding2.adjustmentOrderContainerLayout get() = bottom
val TimelapseSettingsCardBinding2.bracketingTypeContainerLayout get() = buildingLayout
val TimelapseSettingsCardBinding2.directionContainerLayout get() = exposure
val TimelapseSettingsCardBinding2.focusStepSizeContainerLayout get() = settingFourth
val TimelapseSettingsCardBinding2.shotsContainerLayout get() = settingFifth
val TimelapseSettingsCardBinding2.stepSizeContainerLayout get() = top
val TimelapseSettingsCardBinding2.horizontalLineDown get() = spacerOne
val TimelapseSettingsCardBinding2.innerTimelapseLayoutContainer get() = root

val ComposeBinding.backButton get() = imageView
val ComposeBinding.hamburgerButton get() = arrowIcon
val ComposeBinding.triggerButton get() = composeView
val ComposeBinding.firmwareUpdateCounterContainer get() = frameLayout
val ComposeBinding.firmwareUpdateCounterTextview get() = labelText
