/*
 * Creates the Intervals table keyed by unleashedAddress, so it holds at most one row per address.
 * Every other column is a NOT NULL integer that each insert must supply.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration9To10 : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `Intervals` (`unleashedAddress` TEXT NOT NULL, `interval` INTEGER NOT NULL, `total_shot` INTEGER NOT NULL, `first_shot_day` INTEGER NOT NULL, `first_shot_time` INTEGER NOT NULL, PRIMARY KEY(`unleashedAddress`))")
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Intervals_unleashedAddress` ON `Intervals` (`unleashedAddress`)")
    }
}
