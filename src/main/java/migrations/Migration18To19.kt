/*
 * Moves NameListProjects from sync_flag to a sync_interval column. It adds sync_interval, fills it
 * from sync_flag, then rebuilds the table without sync_flag by copying into NameListProjectsTemp,
 * dropping the old table and renaming the copy.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration18To19 : Migration(18, 19){
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE NameListProjects ADD COLUMN sync_interval INTEGER NOT NULL DEFAULT 0")
        // This must run before the copy, which leaves sync_flag behind: a row with sync_flag 1
        // gets 30, and any other row keeps 0.
        database.execSQL("UPDATE NameListProjects SET sync_interval=30 WHERE sync_flag=1")
        database.execSQL("CREATE TABLE IF NOT EXISTS `NameListProjectsTemp` (" +
                "`id` INTEGER NOT NULL," +
                "`project_source` TEXT NOT NULL," +
                "`external_project_id` TEXT NOT NULL," +
                "`title` TEXT NOT NULL," +
                "`sync_interval` INTEGER NOT NULL," +
                "PRIMARY KEY (`id`))")

        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_NameListProjectsTemp_id` ON `NameListProjectsTemp` (`id`) ")

        // Only the five listed columns are copied, so sync_flag and any other column of the old
        // table are lost.
        database.execSQL("INSERT INTO `NameListProjectsTemp` (`id`,`project_source`,`external_project_id`,`title`,`sync_interval`) SELECT `id`,`project_source`,`external_project_id`,`title`,`sync_interval` FROM `NameListProjects`")
        database.execSQL("DROP TABLE `NameListProjects`")
        database.execSQL("ALTER TABLE `NameListProjectsTemp` RENAME TO `NameListProjects`")
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_NameListProjects_id` ON `NameListProjects` (`id`)")
    }
}
