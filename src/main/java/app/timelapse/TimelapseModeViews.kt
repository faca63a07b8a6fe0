/*
 * Gives the timelapse screen its own names for views of a CameraScreenBinding and of the three
 * bindings it includes, as extension properties. Each getter returns the field it names on every
 * read, so nothing is cached and an alias is valid only as long as the binding it reads from.
 */
package app.timelapse

import app.ui.binding.CameraInfoBinding4
import app.ui.binding.CameraScreenBinding
import app.ui.binding.ComposeBinding
import app.ui.binding.TimelapseArrowCardBinding

/*
 * The timelapse screen's names for the views of its binding (camera_screen and its includes).
 */

val CameraScreenBinding.cameraCenterLayout: CameraInfoBinding4 get() = cameraInfo
/**
 * The include bindings are reached through these three properties, and the aliases further down
 * are declared on the include types, so they are read through them, for example
 * controlCenterIntervalLayout.downArrow.
 */
val CameraScreenBinding.controlCenterIntervalLayout: TimelapseArrowCardBinding get() = headerBinding
val CameraScreenBinding.triggerIntervalLayout: ComposeBinding get() = footerBinding
val CameraScreenBinding.errorWarningView get() = imageView
val CameraScreenBinding.headerTextView get() = textView
val CameraScreenBinding.intervalTimer get() = composeMiddle
val CameraScreenBinding.messageListCompose get() = composeBottom

val CameraInfoBinding4.gridView2 get() = gridView

val TimelapseArrowCardBinding.downArrow get() = arrow
val TimelapseArrowCardBinding.upperArrow get() = arrowBottom
val TimelapseArrowCardBinding.durationContainerLayout get() = darker
val TimelapseArrowCardBinding.framerateContainerLayout get() = bottom
val TimelapseArrowCardBinding.intervalContainerLayout get() = startValue
val TimelapseArrowCardBinding.photosContainerLayout get() = tagsValue
val TimelapseArrowCardBinding.resultContainerLayout get() = top

val ComposeBinding.backButton get() = imageView
val ComposeBinding.hamburgerButton get() = arrowIcon
val ComposeBinding.triggerButton get() = composeView
val ComposeBinding.firmwareUpdateCounterContainer get() = frameLayout
val ComposeBinding.firmwareUpdateCounterTextview get() = labelText
