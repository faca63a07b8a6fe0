package app.gallery

/**
 * The view models take the call-to-action mapper under this name.
 */
typealias CallToActionManager = CallToActionUiMapper
