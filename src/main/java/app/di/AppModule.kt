/*
 * Builds the app's shared objects on demand: the analytics, Crashlytics, Firestore, realtime
 * database and storage managers, and the Room database. Every function constructs a new instance
 * on each call, so a caller wanting one shared copy must keep the result. provideCrashReporter
 * needs a CrashlyticsManager, so one is made first and passed in.
 */
package app.di

import android.content.Context
import analytics.FirmwareAnalytics
import app.crashlytics.CrashlyticsManager
import app.firestore.FirestoreManager
import app.realtimedb.FirebaseRealtimeDbManager
import app.storage.FirebaseStorageManager
import androidx.room.Room
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.storage.db.AppDatabase
import java.util.Locale
import migrations.*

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
        // The version is fixed at "3.2.6", which holds no "beta" after lowercasing, so isBeta is
        // false; a string such as "3.3.0-Beta" would lower to contain it and give true.
        val appversion = "3.2.6".lowercase(Locale.getDefault())
        val isBeta = "beta" in appversion
        return FirebaseRealtimeDbManager(firebaseCrashlyticsManager, "unleashed", isBeta)
    }

    fun provideImageCache(context: Context): FirebaseStorageManager {
        return FirebaseStorageManager(context)
    }

    /**
     * The local database with the migrations from version 4 on; 17 to 18 and 19 to 22 are Room's
     * automatic ones. Devices stored before version 9 take the flavour as their isEntagged value.
     */
    fun provideDatabase(context: Context): AppDatabase {
        // Room matches migrations by their start and end versions, not by their order in this
        // list.
        return Room.databaseBuilder(context, AppDatabase::class.java, "unleashed_database")
            .addMigrations(
                Migration4To5(), Migration5To6(), Migration6To7(), Migration7To8(),
                Migration8To9(BuildConfig.FLAVOR.equals("entagged", ignoreCase = true)),
                Migration9To10(), Migration10To11(), Migration11To12(), Migration12To13(), Migration13To14(),
                Migration14To15(), Migration15To16(), Migration16To17(), Migration18To19(),
            )
            .build()
    }
}
