/*
 * Adds two NOT NULL text columns to NameList, and each existing row receives the default written
 * into the statement.
 */
package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import entity.NameListProjectEntity

class Migration12To13 : Migration(12, 13) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE NameList ADD COLUMN project_source TEXT DEFAULT ${NameListProjectEntity.ProjectOrigin.UnknownOrigin.label} NOT NULL")
        // The column has TEXT affinity, so the numeric default -1 is stored in existing rows as
        // the text '-1'.
        database.execSQL("ALTER TABLE NameList ADD COLUMN external_project_id TEXT DEFAULT -1 NOT NULL")
    }

}
