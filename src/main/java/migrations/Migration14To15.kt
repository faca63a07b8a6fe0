/*
 * Replaces the NameList and NameListProjects tables with new layouts and adds TagMapper, each with
 * a unique index on its key. Both old tables are dropped first, so none of their rows carry into
 * version 15; IF EXISTS lets each drop pass when the table is absent.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration14To15 : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("DROP TABLE IF EXISTS `NameList`")
        database.execSQL("DROP TABLE IF EXISTS `NameListProjects`")

        // is_done is now NOT NULL, and the project link moves into project_id, a NOT NULL integer.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `NameList` (" +
                    "`id` INTEGER NOT NULL," +
                    "`project_id` INTEGER NOT NULL," +
                    "`first_name` TEXT NOT NULL," +
                    "`last_name` TEXT," +
                    "`grouping_one` TEXT," +
                    "`grouping_two` TEXT," +
                    "`is_done` INTEGER NOT NULL," +
                    "`code` TEXT," +
                    "`raw_data` TEXT," +
                    "`uri` TEXT," +
                    "PRIMARY KEY (`id`))"
        )

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_NameList_id` ON `NameList` (`id`) "
        )

        // project_source and external_project_id are NOT NULL with no default, so each insert must
        // supply them.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `NameListProjects` (" +
                    "`id` INTEGER NOT NULL," +
                    "`project_source` TEXT NOT NULL," +
                    "`external_project_id` TEXT NOT NULL," +
                    "`title` TEXT NOT NULL," +
                    "PRIMARY KEY (`id`))"
        )

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_NameListProjects_id` ON `NameListProjects` (`id`) "
        )

        // TagMapper is keyed by project_id, so it holds at most one row per project; every column
        // except project_id accepts NULL.
        database.execSQL("CREATE TABLE IF NOT EXISTS `TagMapper` (" +
                "`project_id` INTEGER NOT NULL," +
                "`first_name` INTEGER," +
                "`last_name` INTEGER," +
                "`grouping_one` INTEGER," +
                "`grouping_two` INTEGER," +
                "`barcode` INTEGER," +
                "`raw_data` TEXT," +
                "PRIMARY KEY (`project_id`))"
        )

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_TagMapper_projectId` ON `TagMapper` (`project_id`) "
        )
    }
}
