package app.di

import android.content.Context
import analytics.FirmwareAnalytics
import app.crashlytics.CrashlyticsManager
import app.firestore.FirestoreManager
import app.realtimedb.FirebaseRealtimeDbManager
import app.storage.FirebaseStorageManager
import java.util.Locale

/**
 * Provides global dependencies for the app.
 */
object AppModule {

    fun provideStorage(context: Context): FirmwareAnalytics {
        return FirmwareAnalytics(context)
    }

    fun provideCrashlyticsManager(): CrashlyticsManager {
        return CrashlyticsManager()
    }

    fun provideAnalytics(): FirestoreManager {
        return FirestoreManager()
    }

    fun provideCrashReporter(firebaseCrashlyticsManager: CrashlyticsManager): FirebaseRealtimeDbManager {
        // Lowercased so the beta check ignores case; "3.2.6" contains no "beta", so isBeta is
        // false.
        val appversion = "3.2.6".lowercase(Locale.getDefault())
        val isBeta = "beta" in appversion
        // The name argument is the same literal that AppIdentity.appName returns.
        return FirebaseRealtimeDbManager(firebaseCrashlyticsManager, "unleashed", isBeta)
    }

    fun provideImageCache(context: Context): FirebaseStorageManager {
        return FirebaseStorageManager(context)
    }
}
