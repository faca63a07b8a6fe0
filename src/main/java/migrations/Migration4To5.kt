/*
 * Adds nullable model and firmwareVersion text columns to Unleasheds; existing rows hold NULL in
 * both.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration4To5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Unleasheds  ADD COLUMN model TEXT")
        database.execSQL("ALTER TABLE Unleasheds  ADD COLUMN firmwareVersion TEXT")
    }
}
