/*
 * Creates the NameList table for schema version 12, with a unique index on its id.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration11To12 : Migration(11, 12) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS leaves an existing NameList untouched, so a table already present keeps
        // its own columns. parentID, is_done and code may hold NULL.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `NameList` (" +
                    "`id` INTEGER NOT NULL, " +
                    "`project` TEXT NOT NULL, " +
                    "`title` TEXT NOT NULL, " +
                    "`parentID` INTEGER, " +
                    "`is_done` INTEGER, " +
                    "`tag` TEXT NOT NULL, " +
                    "`code` TEXT, " +
                    "PRIMARY KEY(`id`)" +
                    ")"
        )

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_NameList_id` ON `NameList` (`id`)"
        )


    }
}
