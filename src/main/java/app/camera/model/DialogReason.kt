package app.camera.model

/**
 * Marker for the enums that name why a warning dialog is shown.
 */
interface DialogReason
