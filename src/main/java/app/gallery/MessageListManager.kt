package app.gallery

/**
 * The view models take the message list (notification) manager under this name.
 */
typealias MessageListManager = NotificationManager2
