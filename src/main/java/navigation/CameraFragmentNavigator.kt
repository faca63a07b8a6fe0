package navigation

import javax.inject.Inject

/**
 * Moves between the camera screens; injected into the multi-camera photo screen, which holds it without calling it.
 */
class CameraFragmentNavigator @Inject constructor()
