/*
 * Adds isEntagged to Unleasheds, and the constructor flag fixes the value every existing row gets:
 * true gives 1, false gives 0.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration8To9(private val isEntagged: Boolean) : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE Unleasheds ADD COLUMN isEntagged INTEGER DEFAULT ${if (isEntagged) 1 else 0} NOT NULL")
    }
}
