package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration16To17 : Migration(16, 17){
    override fun migrate(database: SupportSQLiteDatabase) {
        // ALTER TABLE with NOT NULL requires a default, and every existing row receives it. The
        // delimiter is stored as its character code, so ',' is 44.
        database.execSQL("ALTER TABLE TagMapper ADD COLUMN delimiter INTEGER NOT NULL DEFAULT 44")
    }
}
