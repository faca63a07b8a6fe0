/*
 * Adds longExposureDuration and shutterOpenTimestamp to Unleasheds as NOT NULL integers, filling
 * every existing row with 0.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6To7 : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Unleasheds  ADD COLUMN longExposureDuration INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE Unleasheds  ADD COLUMN shutterOpenTimestamp INTEGER NOT NULL DEFAULT 0")
    }
}
