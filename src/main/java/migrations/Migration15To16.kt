/*
 * Adds sync fields to three tables. The three new NameList text columns have no default, so
 * existing rows hold NULL, while the NOT NULL columns on NameListProjects and TagMapper take their
 * given defaults.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration15To16 : Migration(15, 16){
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE NameList ADD COLUMN api_sync_flag TEXT ")
        database.execSQL("ALTER TABLE NameList ADD COLUMN tag_subject_id TEXT ")
        database.execSQL("ALTER TABLE NameList ADD COLUMN tag_password_id TEXT ")
        database.execSQL("ALTER TABLE NameListProjects ADD COLUMN sync_flag INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE TagMapper ADD COLUMN raw_data_type TEXT NOT NULL DEFAULT ''")
    }
}
