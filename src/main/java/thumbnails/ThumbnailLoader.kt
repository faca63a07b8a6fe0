package thumbnails

import javax.inject.Inject

/**
 * Loads gallery thumbnails; injected into the multi-camera photo screen, which holds it without calling it.
 */
class ThumbnailLoader @Inject constructor()
