/*
 * Adds remaining_shot to Intervals; every existing row gets 0, since a NOT NULL column added by
 * ALTER needs a default.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration10To11 : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Intervals ADD COLUMN remaining_shot INTEGER NOT NULL DEFAULT 0")
    }
}
