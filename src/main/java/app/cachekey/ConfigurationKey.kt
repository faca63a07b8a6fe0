package app.cachekey

import android.content.res.Configuration

/**
 * The part of the configuration that changes resource lookups for cached images: the night mode
 * bits of uiMode.
 */
internal fun configurationKey(configuration: Configuration): Int =
    configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
