package analytics

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics entry point injected into the screens; the screens hold it without sending events.
 */
@Singleton
class AnalyticsTracker @Inject constructor()
