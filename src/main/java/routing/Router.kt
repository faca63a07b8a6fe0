package routing

import javax.inject.Inject

/**
 * Routes the app's deep links to screens; injected into the multi-camera photo screen, which holds it without calling it.
 */
class Router @Inject constructor()
