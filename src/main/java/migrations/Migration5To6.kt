/*
 * Adds a nullable accessories text column to Unleasheds, so existing rows start with NULL there.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration5To6 : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Unleasheds  ADD COLUMN accessories TEXT")
    }
}
