package app.gallery

import android.content.Context
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/**
 * The language the app's resources are shown in: the first locale of the current configuration,
 * or null when the configuration lists none.
 */
class LocalisationManager(private val context: Context) {
    val locale: Locale?
        get() = ConfigurationCompat.getLocales(context.resources.configuration).get(0)
}
